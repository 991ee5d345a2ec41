package ru.jalleto.panandroid.internals

/**
 * Объект для работы с данными в слоях типа [LayerSiteType].
 * Содержится в [MapLayerSite]
 */
class MapObject(mapLayerSite: MapLayerSite) {

    /**
     * [MapLayerSite], в котором содержится объект
     */
    val mapLayerSite: MapLayerSite = mapLayerSite
    /**
     * Номер списка (для PMF-carte), в котором расположен объект
     * 0 --- если не актуально
     */
    private var listNumber: Long = 0

    /**
     * Id объекта / описание линии, на основе которого идет редактирование в режиме рисования
     */
    var objectId: Long = 0
        /**
         * Only the constructors set the id. Zero marks an object not yet saved in the site (see
         * isRealObject).
         */
        private set

    /**
     * Код объекта RSC / элемента (линии) --- для настройки отображения
     */
    var objectRscExCode: Long = 0

    /**
     * Имя кода объекта RSC / элемента (линии) --- для отображения в настройках линии
     */
    var objectRscName: String = ""

    /**
     * Имя кода сегмента RSC объекта / элемента (линии) --- для группировки в настройках линии
     */
    var objectRscSegmentName: String = ""

    /**
     * Ключ объекта RSC / элемента (линии) --- для отображения в настройках линии
     */
    var objectRscKey: String = ""

    /**
     * Признак того, является ли экземпляр класе есть объект реального объекта
     */
    val isRealObject: Boolean
        get() = objectId != 0L

    /**
     * Конструктор для объекта ранее отрисованного в site
     * @param mapLayerSite слой, в котором содержится объект
     * @param listNumber номер списка (для PMF-carte), в котором находится объект
     * @param objectId id (pmf-carte-id) сохраненного объекта
     */
    constructor(
        mapLayerSite: MapLayerSite,
        listNumber: Long,
        objectId: Long
    ) : this(mapLayerSite) {
        // An existing object has a non-zero objectId, so isRealObject is true.
        this.listNumber = listNumber
        this.objectId = objectId
    }

    /**
     * Конструктор для нового объекта (текущая редактируемая линия)
     * @param mapLayerSite слой, в котором содержится объект
     * @param objectRscKey ключ для описания сохраняемого объекта
     * @param coordinates координаты точки, с которой начинается отрисовка
     */
    constructor(mapLayerSite: MapLayerSite, objectRscKey: String, coordinates: Coordinates) : this(mapLayerSite) {
        // listNumber and objectId stay 0 here, so isRealObject is false for a line that is still
        // being drawn. The starting point is the line's first point.
        this.objectRscKey = objectRscKey
        appendPoint(0, coordinates)
    }

    /**
     * Добавление точки к текущей линии
     * @param subjectNumber номер подобъекта (контура)
     * @param coordinates координаты точки для добавления
     */
    fun appendPoint(subjectNumber: Long, coordinates: Coordinates) {
        // Sends this object's list number and id to the layer. For a new object both are 0. If the
        // layer is inactive, the point is dropped.
        mapLayerSite.appendPoint(listNumber, objectId, subjectNumber, coordinates)
    }

    /**
     * Окончание отрисовки обыкновенного объекта, объект сохранен в site-layer
     */
    fun commitObjectToSite() {
    }

}

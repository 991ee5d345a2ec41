package ru.jalleto.panandroid.internals

import ru.jalleto.panandroid.JniMapAccess

//Поисковый контекст для хранения условий текущего поиска по карте
class SearchCondition(private val mapAccess: MapAccess) {
    //Контекст поиска SELECT в БД
    private var selectHandle = mapAccess.createMapSelectContext()

    /**
     * The context is cleared right after creation. If creation returned handle 0, this step is
     * skipped.
     */
    init {
        //После инициализации контекста данные в контексте нет
        selectAllObjects()
    }

    /**
     * Handle 0 marks a context that was not created, and every method below then does nothing.
     */
    fun isValid() = selectHandle != 0L

    //Очистка контекста (сброс всех наложенных условий)
    fun selectAllObjects() {
        if (isValid()) mapAccess.clearSelectContext(selectHandle)
    }

    //Получить массив выбранных объектов по условию поиска
    fun getSelectedMapObjects(): Array<MapObject>? {
        // null here means the context is invalid.
        if(!isValid()) return null

        return mapAccess.getSelectedMapObjects(selectHandle)
    }


    //-------------------------------------------
    //      Список методов наложения разных условий поиска
    //-------------------------------------------

    //Выбор объектов в прямоугольной области
    fun selectByFrame(mapFrame: JniMapAccess.DFRAME) {
        if (!isValid()) return
        mapAccess.setSelectByFrame(selectHandle, mapFrame, 0f, 0, 1, 0, 0)
    }


    //Освобождение ресурсов поискового контекста
    fun destroySelectContext() {
        // The native context is released only through this call.
        if (!isValid()) return
        mapAccess.freeSelectContext(selectHandle)
    }
}

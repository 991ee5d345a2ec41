package ru.jalleto.panandroid.internals

import android.graphics.Bitmap
import android.graphics.Point
import android.util.Log
import java.math.BigInteger
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.math.abs
import ru.jalleto.panandroid.AppDatabase
import ru.jalleto.panandroid.JniMapAccess
import ru.jalleto.panandroid.R
import ru.jalleto.panandroid.ui.fragments.storage.StorageItem

/**
 * Основной класс, управляющий жизненным циклом взаимодействия с библиотекой GIS Software
 * отвечает за открытие, закрытие любых документов, а также их рисование путем взаимодействия
 * с [JniMapAccess]
 * */
class MapAccess : JniMapAccess() {
    /** Хэндл основной открытой карты */
    var mapHandle: Long = 0; private set
    /** Хэндл корректно ли открыта основная карта */
    val isValid: Boolean get() = mapHandle != 0L
    /** Операция над мэп хэндл является основным для класса */
    fun isMainHandle(mapHandle: Long): Boolean = (this.mapHandle == mapHandle)

    /** Отладочное сообщение включено */
    var diagnosticActive = false; private set
    /** Ширина выделенного битмапа */
    var bitmapWidth = 0; private set
    /** Высота выделенного битмапа */
    var bitmapHeight = 0; private set
    /** Хэндл для рисования [mapPainter] */
    private var mapPainter: Long = 0L
    /** Точки dpm по горизонтали */
    private var dpmHorizontal = 0.0
    /** Точки dpm по вертикали */
    private var dpmVertical = 0.0
    /** Отображаемый среди открываемых карт масштаб */
    var mapShowScale: Long = 0L; private set
    /** Левый-верхний угол отображения относительно исходной таблицы */
    var mapLeftTopPoint: Point = Point(0, 0)

    /** Сохраненные координаты центра экрана */
    private var savedCenterCoordinates: Coordinates? = null

    /** Список открытых слоев с основной карты */
    private val mapLayerSiteList = mutableListOf<MapLayerSite>()
    /** Следующий глобальный номер для нового соединения */
    private var nextConnectionGlobalId: Int = 0

    /** Изменения настроек при вызове setScreenSize, setScreenDpi */
    private var isDpiAndSizeCanChange: Boolean = true
    /** Блок менеджерации задач при работе класса */
    private lateinit var mapTaskManager: MapTaskManager

    /**
     * The lock is fair (true), so threads get it roughly in arrival order. Painting and selection
     * reads take the read lock and can overlap each other. Open, close and append take the write
     * lock, so mapHandle cannot change in the middle of a paint.
     */
    private val readWriteLock = ReentrantReadWriteLock(true)

    /** Список соединений к ГИС сервера */
    private val connectInfoList = mutableListOf<GisServerConnectInfo>()
    /** База данных ГИС сервера */
    private var gisServerDb: AppDatabase? = null
    /** Флаг для единовременного запуска инициализации БД */
    private var isDbInit: Boolean = false

    /**
     * Установить менеджер задач
     */
    fun setMapTaskManager(mapTaskManager: MapTaskManager) {
        this.mapTaskManager = mapTaskManager
    }

    /**
     * Установки количества точек экрана на дюйм
     * Рассчитывает точки на метр
     */
    fun setScreenDpi(dpiHor: Double, dpiVert: Double) {
        // isDpiAndSizeCanChange becomes false on the first successful open and is never set back
        // to true here. Calls after that are ignored.
        if (isDpiAndSizeCanChange) {
            // 0.0254 metres per inch converts dots per inch to dots per metre. Example: 160 dpi
            // gives about 6299.2 dpm.
            dpmHorizontal = dpiHor / 0.0254
            dpmVertical = dpiVert / 0.0254
            jniMapSetScreenPrecisionEx(dpmHorizontal, dpmVertical)
            Log.i("MAP_ACC", "Screen DPI: $dpiHor, $dpiVert")
        }
    }

    /**
     * Путь к общим ресурсам ГИС
     */
    fun setCommonRscPath(pathCommonRsc: String) {
        jniMapSetCommonRscPath(pathCommonRsc)
    }

    /**
     * Путь к оболочкам со стандартных рабочих мест
     */
    fun setMapPathShell(pathShell: String) {
        jniMapSetPathShell(pathShell)
    }

    /**
     * Временный путь в области приложения
     */
    fun setMapTemporaryPath(tempPath: String) {
        jniMapSetTemporaryPath(tempPath)
    }

    /**
     * Путь диагностик, передача null отключение диагностик
     */
    fun setDiagnosticsPath(diagnosticsPath: String?) {
        if (diagnosticsPath == null) {
            jniMapStopDiagnostics()
            diagnosticActive = false
        } else {
            jniMapOpenDiagnostics(diagnosticsPath)
            diagnosticActive = true
        }
    }

    /**
     * Получить количество пикселей на экране для мм по горизонтали
     */
    fun getHorPixelCountInScreenMM(mmOfScreen: Double): Int {
        // The mm value is converted to metres and the result truncated. Example: 6299.2 dpm and 5
        // mm gives 31.496, returned as 31.
        return (dpmHorizontal * (mmOfScreen / 1000.0)).toInt()
    }

    /**
     * Получить количество пикселей на экране для мм по вертикали
     */
    fun getVertPixelCountInScreenMM(mmOfScreen: Double): Int {
        return (dpmVertical * (mmOfScreen / 1000.0)).toInt()
    }

    /**
     * Изменить масштаб
     */
    fun changeScale(scaleFactor: Float, inFocusX: Float = 0.0f, inFocusY: Float = 0.0f): Boolean {
        var focusX = inFocusX
        var focusY = inFocusY

        // If either focus coordinate is within 0.001 of zero, both are replaced with the bitmap
        // centre. A focus on the left column or top row is therefore treated as no focus. With the
        // defaults and a 1080x1920 bitmap the focus becomes (540, 960).
        if (abs(focusX) < 0.001f || abs(focusY) < 0.001f) {
            // Центр изображения
            focusX = bitmapWidth / 2.0f
            focusY = bitmapHeight / 2.0f
        }

        // Long times Float gives Float. The result is clamped to at least 1, so the scale never
        // drops to zero or below. Example: 50000 * 0.5 = 25000, which toLong() then truncates.
        var newScale = (mapShowScale * scaleFactor)
        if (newScale < 1.0f) newScale = 1.0f

        return setScaleInPoint(newScale.toLong(), focusX, focusY)
    }

    /**
     * Установить масштаб в точке
     */
    fun setScaleInPoint(newScale: Long, focusX: Float, focusY: Float): Boolean {
        // The aim is to keep the same plane point under the focus pixel. The plane point is taken
        // before the scale changes. Afterwards it is converted back to picture coordinates, and
        // the focus offset is subtracted to give the new left-top corner.
        val oldScale = mapShowScale

        val focusPointRel = Point(focusX.toInt(), focusY.toInt())
        val focusPointAbs = Point(mapLeftTopPoint.x + focusPointRel.x, mapLeftTopPoint.y + focusPointRel.y)
        val focusPointPlane = coordinatesPictureToPlane(focusPointAbs.x, focusPointAbs.y)
        val viewOrg = jniMapSetViewScale(mapHandle, focusPointAbs, newScale.toFloat()) ?: focusPointAbs

        // If either conversion fails, the view origin returned by the library is used instead.
        if (focusPointPlane == null) {
            mapLeftTopPoint.x = viewOrg.x - focusPointRel.x
            mapLeftTopPoint.y = viewOrg.y - focusPointRel.y
        } else {
            val newFocusPointAbs = coordinatesPlaneToPicture(focusPointPlane.xB, focusPointPlane.yL)
            if (newFocusPointAbs == null) {
                mapLeftTopPoint.x = viewOrg.x - focusPointRel.x
                mapLeftTopPoint.y = viewOrg.y - focusPointRel.y
            } else {
                mapLeftTopPoint.x = newFocusPointAbs.xB.toInt() - focusPointRel.x
                mapLeftTopPoint.y = newFocusPointAbs.yL.toInt() - focusPointRel.y
            }
        }
        // The scale is re-read from the library instead of trusting newScale. The return value
        // therefore reports whether the scale the library applied actually changed.
        mapShowScale = jniMapGetShowScale(mapHandle)
        Log.i("MAP_ACC", "ScaleInPoint: new s=$mapShowScale l=${mapLeftTopPoint.x} t=${mapLeftTopPoint.y}")
        return mapShowScale != oldScale
    }

    /**
     * Установить нужный размер Image или другого объекта
     */
    fun setNeededImageSize(width: Int, height: Int) {
        // These sizes are used for every centre calculation: setCenterPoint,
        // saveScreenCoordinates, open and closeMainMap.
        bitmapWidth = width
        bitmapHeight = height
        setNewPainterSize(width.toLong(), height.toLong())
    }

    /**
     * Установить размер экрана
     * Максимальный размер устанавливается в два раза больше для хранения графики в буфере
     */
    fun setScreenSize(width: Long, height: Long) {
        if (isDpiAndSizeCanChange) {
            // The painter is recreated at the new size. The old native painter is freed first,
            // otherwise its handle would be lost when overwritten.
            val coef = 2L
            jniMapSetMaxScreenImageSize(width * coef, height * coef)
            jniMapSetScreenImageSize(width, height)
            if (mapPainter != 0L) {
                jniMapPainterFree(mapPainter)
            }
            mapPainter = jniMapPainterCreate(width, height)
            Log.i("MAP_ACC", "Size: w=$width, h=$height, mapPainter=$mapPainter")
        }
    }

    /**
     * Установить центр
     */
    fun setCenterPoint(pictureCenterX: Int, pictureCenterY: Int) {
        Log.i("MAP_ACC", "setCenter: x=$pictureCenterX, y=$pictureCenterY")
        // Integer division is used. Example: width 1080 puts the left edge at x - 540.
        mapLeftTopPoint.x = pictureCenterX - bitmapWidth / 2
        mapLeftTopPoint.y = pictureCenterY - bitmapHeight / 2
    }

    /**
     * Переместить левый-верхний угол на определенное количество пикселей на изображении-битмапе
     */
    fun moveTopLeftPoint(dx: Int, dy: Int) {
        Log.i("MAP_ACC", "Move: dx=$dx dy=$dy")
        // This replaces the Point instance instead of mutating it. A reference taken earlier keeps
        // the old corner, whereas setScaleInPoint mutates the shared instance.
        mapLeftTopPoint = Point(mapLeftTopPoint.x + dx, mapLeftTopPoint.y + dy)
    }

    /**
     * Сохраняет текущие координаты экрана: центра точки или/и плоские
     */
    private fun saveScreenCoordinates() {
        val centerPoint = Point().apply {
            x = mapLeftTopPoint.x + bitmapWidth / 2
            y = mapLeftTopPoint.y + bitmapHeight / 2
        }
        // WGS84 is preferred and plane coordinates are the fallback. The stored Coordinates keep
        // their type, so coordinatesToPicture in restore converts from whichever one was saved.
        savedCenterCoordinates = coordinatesPictureToWgs84(centerPoint.x, centerPoint.y)
        if (savedCenterCoordinates == null) {
            savedCenterCoordinates = coordinatesPictureToPlane(centerPoint.x, centerPoint.y)
        }
    }

    /**
     * Восстанавливает координаты экрана: центра точки или/и плоские
     */
    private fun restoreScreenCoordinates() {
        // поддержание прежнего масштаба (потому что при закрытии меняется)
        val viewOrg = Point(0, 0)
        // When the library has just closed the whole map, mapHandle is 0. Every conversion then
        // returns null and no recentring happens.
        jniMapSetViewScale(mapHandle, viewOrg, mapShowScale.toFloat())

        if (savedCenterCoordinates != null) {
            val savePoint = coordinatesToPicture(savedCenterCoordinates!!)
            if (savePoint != null) {
                setCenterPoint(savePoint.xB.toInt(), savePoint.yL.toInt())
            }
        }

        mapShowScale = jniMapGetShowScale(mapHandle)
    }

    /**
     * Открытие документа с имеющемся абсолютном путем
     */
    fun open(absolutePath: String): Boolean {
        // Only one main map is held at a time. closeMainMap saves the state of the current map and
        // releases its own write lock before this method takes one.
        if (isValid) closeMainMap()

        writeLock()
        mapHandle = jniMapOpenAnyData(absolutePath)
        if (isValid) {
            // From this point, setScreenDpi and setScreenSize have no effect.
            isDpiAndSizeCanChange = false

            // Установки центра экрана
            val restoreCenter = jniMapRestoreMapState(mapHandle)
            if (restoreCenter != null) {
                // closeMainMap saves the centre in plane coordinates. It is converted back to
                // picture coordinates and shifted by half the bitmap to get the left-top corner.
                val centerXY = coordinatesPlaneToPicture(restoreCenter.x.toDouble(), restoreCenter.y.toDouble())!!
                val x = centerXY.xB.toInt() - bitmapWidth / 2
                val y = centerXY.yL.toInt() - bitmapHeight / 2
                mapLeftTopPoint = Point(x, y)
            } else {
                mapLeftTopPoint = Point(0, 0)
            }

            mapShowScale = jniMapGetShowScale(mapHandle)
        }
        writeUnlock()

        updateMapList()
        // The adjust task starts after the write lock is released. adjustData only tries the lock
        // and does not block.
        mapTaskManager.startAdjustTask()

        return isValid
    }

    /**
     * Полное закрытие карты
     */
    fun closeMainMap() {
        if (!isValid) return

        writeLock()
        val centerPoint = Point().apply {
            x = mapLeftTopPoint.x + bitmapWidth / 2
            y = mapLeftTopPoint.y + bitmapHeight / 2
        }
        // The saved centre is the plane point under the bitmap centre, truncated to whole plane
        // units because jniMapSaveMapState takes a Point.
        val centerXY = coordinatesPictureToPlane(centerPoint.x, centerPoint.y)!!
        centerPoint.x = centerXY.xB.toInt()
        centerPoint.y = centerXY.yL.toInt()
        // The state must be saved while the handle is still open. Zeroing mapHandle afterwards
        // makes isValid false.
        jniMapSaveMapState(mapHandle, centerPoint)
        jniCloseMap(mapHandle)
        mapHandle = 0L
        mapLeftTopPoint = Point(0, 0)
        writeUnlock()

        updateMapList()
        mapTaskManager.stopAdjustTask()
    }

    /**
     * Закрытие частной карты
     */
    fun closeSiteMap(siteHandle: Long) {
        if (!isValid) return

        writeLock()
        saveScreenCoordinates()
        // Passing the main map's own handle closes nothing here; the main map is closed through
        // closeMainMap.
        if (mapHandle != siteHandle) {
            Log.i("MAP_ACC", "Close site")
            jniMapCloseSiteForMap(mapHandle, siteHandle)
            // If no data remains active, the whole map is closed and mapHandle is zeroed. All
            // isValid checks then fail.
            if (jniMapIsActive(mapHandle) == 0L) {
                jniCloseMap(mapHandle)
                mapHandle = 0L
            }
            restoreScreenCoordinates()
            // The write lock is reentrant, so the nested updateMapList does not block.
            updateMapList()
        }
        writeUnlock()
    }

    /**
     * Закрытие растра
     */
    fun closeRaster(rasterNumber: Long) {
        if (!isValid) return

        writeLock()
        Log.i("MAP_ACC", "Close raster")
        saveScreenCoordinates()
        jniMapCloseRst(mapHandle, rasterNumber)
        if (jniMapIsActive(mapHandle) == 0L) {
            jniCloseMap(mapHandle)
            mapHandle = 0L
        }
        restoreScreenCoordinates()

        mapTaskManager.onUpdateDocumentState()
        writeUnlock()
    }

    /**
     * Закрытие матрицы
     */
    fun closeMatrix(matrixNumber: Long) {
        if (!isValid) return

        writeLock()
        Log.i("MAP_ACC", "Close matrix")
        saveScreenCoordinates()
        jniMapCloseMtr(mapHandle, matrixNumber)
        if (jniMapIsActive(mapHandle) == 0L) {
            jniCloseMap(mapHandle)
            mapHandle = 0L
        }
        restoreScreenCoordinates()

        mapTaskManager.onUpdateDocumentState()
        writeUnlock()
    }

    /**
     * Закрытие WMS
     */
    fun closeWms(wmsNumber: Long) {
        if (!isValid) return

        writeLock()
        Log.i("MAP_ACC", "Close WMS")
        saveScreenCoordinates()
        jniCloseWms(mapHandle, wmsNumber)
        if (jniMapIsActive(mapHandle) == 0L) {
            jniCloseMap(mapHandle)
            mapHandle = 0L
        }
        restoreScreenCoordinates()

        mapTaskManager.onUpdateDocumentState()
        writeUnlock()
    }

    /**
     * Создать на основной открытой карте специальный битмап слой
     *
     * @return слой как карта - хэндл. Это хэндл можно использовать в операциях рисования
     */
    fun createSiteAsBasicMap(filePath: String, rscPath: String, siteName: String): Long {
        var rez = 0L
        if (!isValid) return rez

        writeLock()
        rez = jniCreateSiteAsBasicMap(mapHandle, filePath, rscPath, siteName)
        writeUnlock()
        updateMapList()
        return rez
    }

    /**
     * Прибавление новых данных к уже имеющейся карте
     */
    fun appendAnyData(filePath: String): Boolean {
        if (!isValid) return false

        writeLock()
        saveScreenCoordinates()
        val rez = jniMapAppendAnyData(mapHandle, filePath) != 0L
        restoreScreenCoordinates()
        writeUnlock()
        updateMapList()

        return rez
    }

    /**
     * Получить список имеющихся слоев карты + основная карта по текущим слоям
     */
    fun getMapList(): List<MapLayerSite> = mapLayerSiteList.toList()

    /**
     * Возвращает слой карты по порядковому номеру для этой карты
     */
    fun getSiteByLayerIdent(layerIdent: Long): MapLayerSite? {
        for (item in mapLayerSiteList) if (item.layerIdent() == layerIdent) return item
        return null
    }

    /**
     * Сформировать нормализованный полный путь с наименованием самой карты
     */
    fun getSiteFullPath(siteHandle: Long): String? {
        if (!isValid) return null
        return jniGetSiteFullPath(mapHandle, siteHandle)
    }

    /**
     * Сформировать имя слоя
     */
    fun getSiteName(siteHandle: Long): String? {
        if (!isValid) return null
        return jniGetSiteName(mapHandle, siteHandle)
    }

    /**
     * ВНУТРЕННЯЯ УТИЛИТА
     *
     * Принудительное обновление списка слоев
     */
    fun updateMapList() {
        if (!isValid) {
            mapLayerSiteList.clear()
            mapTaskManager.onUpdateDocumentState()
            return
        }

        // This reconciles the layer list against the library's list. Each returned handle uses up
        // one matching entry in the copy, so duplicate handles map to separate entries. Handles
        // with no match get a new MapLayerSite. Existing MapLayerSite objects are kept, so
        // references held elsewhere stay valid. The list is changed here, so the write lock is
        // taken.
        writeLock()
        // Создание дубля списка
        val tmpMapList = mapLayerSiteList.toMutableList()
        // Запрос на полный открытый список слоев
        val listHandles = jniGetMapListArray(mapHandle)
        // Перебор полученного списка слоев
        listHandles?.forEach { hMap ->
            // поиск новых карт которые не обработаны, но будут (или не будут) в закрытии
            val knownSite = tmpMapList.lastOrNull { it.layerIdent() == hMap }
            if (knownSite != null) {
                tmpMapList.remove(knownSite)
            } else {
                mapLayerSiteList.add(MapLayerSite(this, hMap))
            }
        }
        // Оставшиеся в дубле списке слои на закрытие
        tmpMapList.forEach {
            it.setLayerClosed()
            mapLayerSiteList.remove(it)
        }
        writeUnlock()

        mapTaskManager.onUpdateDocumentState()
    }

    /**
     * Получение списка растров основного документа
     */
    fun getRasterList(): List<MapLayerRaster>? {
        if (!isValid) return null
        val listRet = mutableListOf<MapLayerRaster>()
        // Numbers start at 1. A count of 0 gives the empty range 1..0 and an empty list, whereas
        // null means no map is open.
        for (item in 1..jniGetRasterCount(mapHandle)) listRet.add(MapLayerRaster(this, item.toLong()))
        return listRet
    }

    /**
     * Получение имени растра по его номеру на документе
     */
    fun getRasterName(rasterNumber: Long): String? {
        if (!isValid) return null
        return jniGetRasterName(mapHandle, rasterNumber)
    }

    /**
     * Получение списка матриц основного документа
     */
    fun getMatrixList(): List<MapLayerMatrix>? {
        if (!isValid) return null
        val listRet = mutableListOf<MapLayerMatrix>()
        for (item in 1..jniGetMatrixCount(mapHandle))
            listRet.add(MapLayerMatrix(this, item.toLong()))
        return listRet
    }

    /**
     * Получение имени WMS по его номеру на документе
     */
    fun getWmsName(wmsNumber: Long): String? {
        if (!isValid) return null
        return jniGetWmsName(mapHandle, wmsNumber)
    }

    /**
     * Обновление списка wms
     */
    fun getWmsList(): List<MapLayerWms>? {
        if (!isValid) return null
        val listRet = mutableListOf<MapLayerWms>()
        val wmsCount = jniGetWmsCount(mapHandle)
        for (item in 1..wmsCount) listRet.add(MapLayerWms(this, item.toLong()))
        return listRet
    }

    /**
     * Получение списка элементов WMS из XML-файла
     */
    fun getWmsListXmlContent(pathXml: String, startLevel: Long): Array<StorageItem>? {
        return jniGetWmsListItems(pathXml, startLevel)
    }

    /**
     * Получение имени матрицы по ее номеру на документе
     */
    fun getMatrixName(matrixNumber: Long): String? {
        if (!isValid) return null
        return jniGetMatrixName(mapHandle, matrixNumber)
    }

    /**
     * Получить краткое имя файла
     */
    fun getShortPathByFullPath(fullPath: String?): String? {
        return if (fullPath != null) {
            mapTaskManager.mapInternalStorage.getShortNameByFullName(fullPath)
        } else {
            null
        }
    }

    /**
     * Обновление размера графического холста
     */
    fun setNewPainterSize(newWidth: Long, newHeight: Long) {
        jniMapPainterResize(mapPainter, newWidth, newHeight)
    }

    /**
     * Перерисовка интерфейса JNI документа
     */
    fun paintMapExternal(paintBuffer: Bitmap, painterTask: MapRenderTask, left: Long, top: Long, scale: Long, width: Long, height: Long): Long {
        // mapHandle is read inside the read lock, so open or close cannot swap it while
        // jniMapPainterPaintRect runs.
        readLock()
        Log.i("MAP_ACC", "PaintExt: s=$scale l=$left t=$top w=$width h=$height")
        val result = jniMapPainterPaintRect(mapPainter, mapHandle, paintBuffer, left, top, scale, width, height, painterTask)
        readUnlock()
        return result
    }

    /**
     * Закрытие графического холста
     */
    fun paintFreeControl() {
        jniMapPainterFreeControl(mapPainter)
    }

    /**
     * Получение объекта по идентификатору в конкретном слое
     */
    fun getObjectById(siteHandle: Long, listNumber: Long, objectHandle: Long): MapObject? {
        if (!isValid) return null
        return jniGetObjectById(mapHandle, siteHandle, listNumber, objectHandle)
    }

    /**
     * Получить изображение условного графического знака
     */
    fun getObjectRscImage(siteHandle: Long, objectRscKey: String, outBitmap: Bitmap) {
        jniGetObjectRscImage(mapHandle, siteHandle, objectRscKey, outBitmap)
    }

    /**
     * Добавление новых точек к уже существующему объекту
     */
    fun appendPoint(layerIdent: Long, listNumber: Long, objectId: Long, subjectNumber: Long, coordinates: Coordinates) {
        if (!isValid) return
        jniAppendPoint(mapHandle, layerIdent, listNumber, objectId, subjectNumber, coordinates)
    }

    /**
     * LL Создание объекта из конкретных API слоев
     */
    fun createSiteObjectLowLevel(siteHandle: Long): Long {
        if (!isValid) return 0
        return jniCreateSiteObjectLowLevel(mapHandle, siteHandle)
    }

    /**
     * LL Присоединение условного графического знака
     */
    fun registerObjectLowLevel(objectHandle: Long, objectRscKey: String): Long {
        if (!isValid) return 0
        return jniRegisterObjectLowLevel(objectHandle, objectRscKey)
    }

    /**
     * LL Добавление координат для точки
     */
    fun appendPointLowLevel(objectHandle: Long, subjectNumber: Long, coordinates: Coordinates): Long {
        if (!isValid) return 0
        return jniAppendPointLowLevel(objectHandle, subjectNumber, coordinates)
    }

    /**
     * LL Фиксация создаваемого объекта
     */
    fun commitObjectLowLevel(objectHandle: Long): Boolean {
        if (!isValid) return false
        return jniCommitObjectLowLevel(objectHandle) != 0L
    }

    /**
     * LL Закрытие объекта
     */
    fun closeObjectLowLevel(objectHandle: Long) {
        if (!isValid) return
        jniCloseObjectLowLevel(objectHandle)
    }

    /**
     * Получить массив выбранных объектов
     */
    fun getSelectedMapObjects(selectHandle: Long): Array<MapObject>? {
        if (!isValid) return null
        readLock()
        val result = jniGetSelectedMapObjects(this, selectHandle)
        readUnlock()
        return result
    }

    /**
     * Создание контекста выборки начиная с конкретной карты
     */
    fun createMapSelectContext(): Long {
        if (!isValid) return 0
        return jniCreateMapSelectContext(mapHandle)
    }

    /**
     * Создание контекста выборки начиная с конкретного слоя
     */
    fun createSiteSelectContext(siteHandle: Long): Long {
        if (!isValid) return 0
        return jniCreateSiteSelectContext(mapHandle, siteHandle)
    }

    /**
     * Установка новой рамки для контекста выборки
     */
    fun setSelectByFrame(selectHandle: Long, mapFrame: JniMapAccess.DFRAME, distance: Float, filterByOtherRules: Int, isInside: Int, onlyVisible: Int, seekAction: Int) {
        if (!isValid) return
        jniSelectSeekAreaByFrame(selectHandle, mapFrame, distance, filterByOtherRules, isInside, onlyVisible, seekAction)
    }

    /**
     * Очистка контекста выборки
     */
    fun clearSelectContext(selectHandle: Long) {
        if (!isValid) return
        jniClearSelectContext(selectHandle)
    }

    /**
     * Удаление контекста выборки
     */
    fun freeSelectContext(selectHandle: Long) {
        jniDeleteSelectContext(selectHandle)
    }

    /**
     * Преобразование растояния с экранного масштаба в плоские метры
     */
    fun convertLengthScreenToPlane(screenPixels: Int): Float {
        // Only the xB difference between screen (0,0) and (n,n) is used, so the result is the
        // length along that one axis.
        val coor1 = coordinatesScreenToPlane(0, 0)
        val coor2 = coordinatesScreenToPlane(screenPixels, screenPixels)
        if ((coor1 != null) && (coor2 != null))
            return abs((coor2.xB - coor1.xB).toFloat())
        return 0.0f
    }

    /**
     * Преобразование растояния с плоских метров в экранный масштаб
     */
    fun convertLengthPlaneToScreen(planeMeters: Float): Int {
        val coor1 = coordinatesScreenToPlane(0, 0)
        if (coor1 != null) {
            // 3 - плоские координаты
            val coor2 = Coordinates(coor1.xB + planeMeters, coor1.yL + planeMeters, COORDINATE_TYPE_PP_PLANE)
            val coor3 = coordinatesPlaneToScreen(coor2.xB, coor2.yL)
            if (coor3 != null) {
                return coor3.xB.toInt()
            }
        }
        return 0
    }

    /**
     * Конвертация координат с экранных в плоские
     */
    fun coordinatesScreenToPlane(screenX: Int, screenY: Int): Coordinates? {
        // Screen coordinates are picture coordinates minus the left-top corner. Example: corner
        // (1000, 500) and screen (10, 20) give picture (1010, 520).
        return coordinatesPictureToPlane(screenX + mapLeftTopPoint.x, screenY + mapLeftTopPoint.y)
    }

    /**
     * Конвертация координат с плоских в экранные
     */
    fun coordinatesPlaneToScreen(planeX: Double, planeY: Double): Coordinates? {
        val coorPlane = coordinatesPlaneToPicture(planeX, planeY)
        if (coorPlane != null) {
            // The returned object is shifted in place from picture to screen coordinates.
            coorPlane.xB -= mapLeftTopPoint.x
            coorPlane.yL -= mapLeftTopPoint.y
        }
        return coorPlane
    }

    /**
     * Конвертация координат с географических в экранные
     */
    fun coordinatesGeoToScreen(geoLatitudeB: Double, geoLongitudeL: Double): Coordinates? {
        val coordineteGeo = coordinatesGeoToPicture(geoLatitudeB, geoLongitudeL)
        if (coordineteGeo != null) {
            coordineteGeo.xB -= mapLeftTopPoint.x
            coordineteGeo.yL -= mapLeftTopPoint.y
        }
        return coordineteGeo
    }

    /**
     * Пре-преобразование координат
     */
    fun coordinatesToWgs84(coordinate: Coordinates): Coordinates? {
        if (!isValid) return null
        // 8 - WGS84
        return if (coordinate.coordinateType == COORDINATE_TYPE_PP_GEOWGS84)
            // The input is copied, so the caller never gets back the same instance it passed in.
            Coordinates(coordinate)
        else
            jniConvertPoint(mapHandle, coordinate.xB, coordinate.yL, coordinate.coordinateType, COORDINATE_TYPE_PP_GEOWGS84)
    }

    /**
     * Пре-преобразование координат
     */
    fun coordinatesToPlane(coordinate: Coordinates): Coordinates? {
        if (!isValid) return null
        // 3 - плоские координаты
        return if (coordinate.coordinateType == COORDINATE_TYPE_PP_PLANE)
            Coordinates(coordinate)
        else
            jniConvertPoint(mapHandle, coordinate.xB, coordinate.yL, coordinate.coordinateType, COORDINATE_TYPE_PP_PLANE)
    }

    /**
     * Пре-преобразование координат
     */
    fun coordinatesToPicture(coordinate: Coordinates): Coordinates? {
        if (!isValid) return null
        // 2 - картинные координаты
        return if (coordinate.coordinateType == COORDINATE_TYPE_PP_PICTURE)
            Coordinates(coordinate)
        else
            jniConvertPoint(mapHandle, coordinate.xB, coordinate.yL, coordinate.coordinateType, COORDINATE_TYPE_PP_PICTURE)
    }

    /**
     * Преобразование картинных в плоские
     */
    fun coordinatesPictureToPlane(pictureX: Int, pictureY: Int): Coordinates? {
        if (!isValid) return null
        return jniConvertPoint(mapHandle, pictureX.toDouble(), pictureY.toDouble(), COORDINATE_TYPE_PP_PICTURE, COORDINATE_TYPE_PP_PLANE)
    }

    /**
     * Преобразование картинных в географические на выходе в wgs84
     */
    fun coordinatesPictureToWgs84(pictureX: Int, pictureY: Int): Coordinates? {
        if (!isValid) return null
        return jniConvertPoint(mapHandle, pictureX.toDouble(), pictureY.toDouble(), COORDINATE_TYPE_PP_PICTURE, COORDINATE_TYPE_PP_GEOWGS84)
    }

    /**
     * Преобразование плоских в картинные
     */
    fun coordinatesPlaneToPicture(planeX: Double, planeY: Double): Coordinates? {
        if (!isValid) return null
        return jniConvertPoint(mapHandle, planeX, planeY, COORDINATE_TYPE_PP_PLANE, COORDINATE_TYPE_PP_PICTURE)
    }

    /**
     * Преобразование географических в картинные
     */
    fun coordinatesGeoToPicture(geoLatitudeB: Double, geoLongitudeL: Double): Coordinates? {
        if (!isValid) return null
        // 4 - географические координаты
        return jniConvertPoint(mapHandle, geoLatitudeB, geoLongitudeL, COORDINATE_TYPE_PP_GEO, COORDINATE_TYPE_PP_PICTURE)
    }

    /**
     * Преобразование географических WGS84 в картинные
     */
    fun coordinatesWgs84ToPicture(geoWgsLatitudeB: Double, geoWgsLongitudeL: Double): Coordinates? {
        if (!isValid) return null
        return jniConvertPoint(mapHandle, geoWgsLatitudeB, geoWgsLongitudeL, COORDINATE_TYPE_PP_GEOWGS84, COORDINATE_TYPE_PP_PICTURE)
    }

    /**
     * Вернуть сообщение при ошибке чтения
     */
    fun lastOpenError(): String? {
        return jniMapLastOpenErrorMessage()
    }

    /**
     * Вернуть сообщение полученное по последней операции
     */
    fun accessError(): String? {
        return jniMapAccessErrorMessage()
    }

    /**
     * Пришло сообщение в диалоговом окне (обычно при ошибке)
     */
    fun lastMessageBoxMessage(): String? {
        return jniLastMessageBoxMessage()
    }

    /**
     * Получить MD5 хэш для переданной строки
     */
    fun md5Hash(input: String): String {
        val md = MessageDigest.getInstance("MD5")
        // The signum 1 keeps the digest positive. toString(16) drops leading zero digits, so
        // padStart restores 32 hex characters. Example: a digest starting with byte 0x0A would
        // otherwise print 31 characters. Locale.ROOT keeps the case mapping the same on every
        // device locale.
        val str = BigInteger(1, md.digest(input.toByteArray()))
        return str.toString(16).padStart(32, '0').uppercase(Locale.ROOT)
    }

    /**
     * Функция возвращает статус активности подключения
     */
    fun isConnectionActive(globalID: String): Boolean {
        val connectInfo = getConnectionInfoByGlobalID(globalID)

        if (connectInfo != null) {
            return (connectInfo.connectId != 0L)
        }

        return false
    }

    /**
     * Попытаться соединиться с GIS сервером
     */
    fun tryConnection(info: GisServerConnectInfo, tmpPassHash: String = ""): Boolean {

        // An existing connection is reused without reconnecting.
        if (info.connectId != 0L) return true

        if (info.savePass) {
            info.connectId = jniGisServerConnect(info.hostAddress, info.hostPort, info.userName, info.password)
        } else {
            // With no saved password and an empty tmpPassHash, no attempt is made. connectId stays
            // 0 and the error dialog is shown.
            if (tmpPassHash.isNotEmpty()) {
                info.connectId = jniGisServerConnect(info.hostAddress, info.hostPort, info.userName, tmpPassHash)
            }
        }
        if (info.connectId == 0L) {
            mapTaskManager.showAlertDialogOneButton(R.string.gis_password, mapTaskManager.getStringResource(R.string.gis_connection_error), R.string.str_alert_btok)
        }

        // Success requires a strictly positive id, while isConnectionActive only checks for
        // nonzero.
        return info.connectId > 0L
    }

    /**
     * Удаление данного подключения
     */
    fun deleteConnection(connectionNumber: Int) {
        if (gisServerDb != null) {
            val connectDao = gisServerDb!!.connectionDao()
            // The row is deleted by matching all five fields, the password as appendConnection
            // stored it. An index outside connectInfoList throws IndexOutOfBoundsException.
            val connectItem = connectInfoList[connectionNumber]
            connectDao.deleteConnection(connectItem.displayName, connectItem.hostAddress, connectItem.hostPort, connectItem.userName,
                    if (connectItem.savePass) connectItem.password else "")
        }
    }

    /**
     * Добавление нового подключения
     */
    fun appendConnection(connection: GisServerConnectInfo) {

        // проверяем на совпадение подключения
        for (item in connectInfoList) {
            // A duplicate is matched on host and port only, whatever the user name. It is rejected
            // before a global id is used up.
            if ((item.hostAddress == connection.hostAddress) && (item.hostPort == connection.hostPort)) {
                mapTaskManager.showAlertDialogOneButton(R.string.gis_but_new_connection, mapTaskManager.getStringResource(R.string.gis_server_already_exists), R.string.str_alert_btok)
                return
            }
        }

        // глобальный номер для соединения с ГИС С
        connection.globalID = nextConnectionGlobalId++

        // сохраняем в список текущих соединений
        connectInfoList.add(connection)

        // сохраняем на диск
        if (gisServerDb != null) {
            val connectDao = gisServerDb!!.connectionDao()
            // The password is written to disk only when savePass is set. On reload,
            // restoreConnectionList derives savePass from whether the stored password is empty, so
            // the flag survives the round trip.
            val pass = if (connection.savePass) connection.password else ""
            connectDao.addConnection(connection.displayName, connection.hostAddress, connection.hostPort, connection.userName, pass)
        }
    }

    /**
     * Функция возвращает информацию о соединении, выполняя поиск по глобальному ID
     */
    fun getConnectionInfoByGlobalID(globalID: String): GisServerConnectInfo? {
        for (infoConnect in connectInfoList) {
            // The string id is the one getConnectionRootItemList produced with toString(). A
            // non-numeric value throws NumberFormatException.
            if (infoConnect.globalID == globalID.toInt()) {
                return infoConnect
            }
        }
        return null
    }

    /**
     * Получение корневого набора каталогов по существующим данным.
     * При вызове используется как корень наименование сервера
     */
    fun getConnectionRootItemList(): List<StorageItem> {
        val listRet = mutableListOf<StorageItem>()
        for (item in connectInfoList) {
            val rootName = item.userName + "@" + item.hostAddress + ":" + item.hostPort
            listRet.add(StorageItem(
                    // для глобального отображения
                    if (item.displayName.isNotEmpty()) item.displayName else rootName,
                    // для локального учета
                    item.globalID.toString(), // для UI
                    rootName, // для внутреннего хранения
                    1, // уровень
                    1, // тип файла
                    true // fullName или alias
            ))
        }
        return listRet
    }

    /**
     * Функция возвращает список файлов для конкретного соединения - за основу используются данные из нулевого уровня
     */
    fun getConnectionItemList(globalID: String, category: Int, categoryName: String, startLevel: Int, tmpPassHash: String = ""): List<StorageItem>? {

        val connectInfo = getConnectionInfoByGlobalID(globalID) ?: return null

        if (!tryConnection(connectInfo, tmpPassHash)) {
            return null
        }

        val connectID = connectInfo.connectId

        val fullPathStorage = connectInfo.userName + "@" + connectInfo.hostAddress + ":" + connectInfo.hostPort
        val listRet = mutableListOf<StorageItem>()

        // Получение элементов для дерева каталогов
        val elements = jniGisServerGetMapList(connectID, category.toLong())
        // A null list from the server makes the whole result null. An empty list gives an empty
        // result with no virtual folder.
        if (elements != null) {
            if (elements.isNotEmpty()) {
                // Создаем "виртуальный" каталог и заносим в список
                val folderElement = StorageItem(
                        categoryName,
                        "$fullPathStorage/$categoryName",
                        categoryName,
                        startLevel,
                        1,
                        true
                )
                listRet.add(folderElement)
                var indexCounter = 0
                // Заносим сами элементы
                elements.forEach {
                    var newItemFullNameCase = ""
                    var newItemType = 1
                    var newItemKey = true // от настройки это зависит
                    // пришли карты / документы
                    if (it.Type > 0) {
                        // получить строку подобия к fullPath
                        newItemFullNameCase = jniBuildAliasName(it.Name, connectInfo.hostAddress, connectInfo.hostPort) ?: ""
                        newItemType = getStorageTypeByMapFilesType(it.Type)
                        newItemKey = false
                    }
                    else {
                        // Folder paths include a running index, so folders with the same name stay
                        // distinct. Example: two folders "a" under "Maps" become ".../Maps/0/a"
                        // and ".../Maps/1/a". Only folders advance the counter.
                        newItemFullNameCase = "${folderElement.folderFullName}/$indexCounter/${it.Name}"
                        indexCounter++// это особый каталог
                    }

                    // сформировали новый item
                    val newItem = StorageItem(it.Name, newItemFullNameCase, it.Name, startLevel + it.Level,
                            newItemType, newItemKey
                    )
                    listRet.add(newItem)
                }
            }
        } else {
            return null
        }

        return listRet
    }

    /**
     * Зачитать из БД все соединения
     */
    fun restoreConnectionList() {
        connectInfoList.clear()
        if (gisServerDb != null) {
            val connections = gisServerDb!!.connectionDao().getAll()
            connections.forEach {
                // Restored connections start with connectId 0, meaning not connected.
                val connectInfo = GisServerConnectInfo(nextConnectionGlobalId,
                        it.displayName, it.hostName, it.hostPort,
                        it.userName, it.password, it.password.isNotEmpty(), 0)
                nextConnectionGlobalId++
                connectInfoList.add(connectInfo)
            }
        }
    }

    /**
     * Запустить проверку БД на инициализацию
     */
    fun initGisServerDb() {
        // проверка на инициализацию
        if (!isDbInit) {
            // создаем базу данных и таблицы
            val context = mapTaskManager.getApplicationContext()

            // isDbInit is set only when an instance is obtained, so a null result lets a later
            // call try again.
            gisServerDb = AppDatabase.getInstance(context)
            if (gisServerDb != null) {
                // загружаем данные подключения к серверу ГИС
                this.restoreConnectionList()
                isDbInit = true
            }
        }
    }

    /**
     * Функция запускает адаптацию данных
     */
    fun adjustData(): Long {
        if (!isValid) return 0

        var result: Long = 0
        // tryLock() does not wait. If a paint or an open/close holds the lock, the adjustment is
        // skipped and 0 is returned. On a fair lock, the untimed tryLock() still takes the lock
        // straight away when it is free, even if other threads are queued.
        if (writeTryLock()) {
            result = jniAdjustData(this.mapHandle)
            writeUnlock()
        }

        return result
    }

    /**
     * Захватить блокировку на чтение
     */
    private fun readLock() {
        readWriteLock.readLock().lock()
    }

    /**
     * Освободить блокировку на чтение
     */
    private fun readUnlock() {
        readWriteLock.readLock().unlock()
    }

    /**
     * Попытаться захватить блокировку на запись
     */
    private fun writeTryLock(): Boolean {
        return readWriteLock.writeLock().tryLock()
    }

    /**
     * Захватить блокировку на запись
     */
    private fun writeLock() {
        readWriteLock.writeLock().lock()
    }

    /**
     * Освободить блокировку на запись
     */
    private fun writeUnlock() {
        readWriteLock.writeLock().unlock()
    }

    /**
     * Получить тип в Storage по типу из ГИС
     */
    fun getStorageTypeByMapFilesType(mapFilesType: Int): Int {
        // коды форматов ГИС сопоставляются типам элементов хранилища
        return when (mapFilesType) {
            // GIS format codes are grouped into storage types 2, 5, 3 and 4. Any other code gives
            // 0.
            5264208,
            5523795,
            1414091566,
            1481918803,
            2052084560 -> 2

            5525581,
            1515475021 -> 5

            5722962,
            1415009106 -> 3

            5723213 -> 4

            else -> 0
        }
    }

}

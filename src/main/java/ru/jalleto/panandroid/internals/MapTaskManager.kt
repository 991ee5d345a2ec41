/*
 * Coordinates the map screen. It holds the map data access, settings, internal map storage,
 * geolocation provider and a list of map tasks, and it passes gesture and lifecycle events from
 * the map view to every task in the order the tasks were added. Requests going out to the UI
 * (toasts, dialogs, progress, bottom sheet states) pass through two optional callback interfaces
 * that the activity and fragments attach and detach; while one of them is null, the request is
 * dropped. setApplicationContext must run before anything that reads the context or string
 * resources. Work on map layers runs on a single background thread, and a Timer schedules one-shot
 * adjust runs that are gated by two flags and a hide counter.
 */
package ru.jalleto.panandroid.internals

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import ru.jalleto.panandroid.ui.fragments.MapViewTask
import ru.jalleto.panandroid.ui.fragments.SearchResultTask
import ru.jalleto.panandroid.ui.fragments.geolocation.GeolocationProvider
import ru.jalleto.panandroid.ui.fragments.geolocation.GeolocationTask

/**
 * Fields are built in declaration order, so the init block that creates the three standing tasks
 * runs only after the task list, the geolocation provider and the mapAccess property already
 * exist.
 */
class MapTaskManager(mapAccess: MapAccess) {
    /**
     * Интерфейс связи с основной активностью
     */
    interface MainActivityInterface {
        fun showToast(text: String, isLongDuration: Boolean)
        fun showFullscreenFragment(menuId: Int)
        fun showLeftMenu()

        fun setProgressBar(progressTitle: String, progress: Int)
        fun showAlertDialogTwoButtons(
            titleResId: Int,
            message: String,
            buttonPositiveResId: Int,
            buttonNegativeResId: Int,
            buttonCallback: AlertDialogInterface
        )

        fun showAlertDialogOneButton(titleResId: Int, message: String, buttonResId: Int)

        fun clickBackButton()
        fun showPasswordDialog(passwordQuest: String, callback: (String) -> Unit)
    }

    /**
     * Интерфейс коллбэков при взаимодействии с диалогом
     */
    interface AlertDialogInterface {
        fun onPositiveButtonClicked()
        fun onNegativeButtonClicked()
    }

    /**
     * Интерфейс MapTaskManager для работы с вспомогательными данными внутренних фрагментов
     */
    interface MapTaskFragmentInterface {
        fun showFragmentWithBundleOnBottomSheet(fragmentId: Int, bundle: Bundle?, isAddToBackstack: Boolean)
        fun setBottomSheetState(newState: Int)
    }


    private var isInitialized = false

    private var mainActivityInterface: MainActivityInterface? = null
    private lateinit var applicationContext: Context

    /**
     * Forwards unpack progress from MapInternalStorage to the activity; updates that arrive while
     * no activity interface is attached are discarded.
     */
    val mainProgressInterface = object : MapInternalStorage.UnpackProgressInterface {
        override fun progressFile(progressTitle: String, progress: Int) {
            mainActivityInterface?.setProgressBar(progressTitle, progress)
        }
    }

    /**
     * Receives the manager itself while the manager is still being constructed; the settings are
     * only read later, in setApplicationContext.
     */
    val settingsAccess = SettingsAccess(
        this
    )

    //Хранилище карт во внутреннем хранилище устройства
    val mapInternalStorage = MapInternalStorage(mainProgressInterface)

    /**
     * Only the most recently submitted executor task is kept, so only that task can be cancelled
     * by the next submission.
     */
    private var executedTask: MapRunnableTask? = null


    fun setMainActivityInterface(activityInterface: MainActivityInterface?) {
        mainActivityInterface = activityInterface
    }

    fun getApplicationContext(): Context = applicationContext

    //Полученя контекста приложения и инициализация всех объектов интеграции с системными функциями
    fun setApplicationContext(context: Context) {
        // Until this lateinit field is set, getStringResource and getApplicationContext throw;
        // after it is set, settings are read, then the database, map storage and geolocation
        // provider are set up, in that order.
        applicationContext = context

        settingsAccess.readSettings(context)

        //Инициализация доступа к базам данных
        mapAccess.initGisServerDb()

        //Инициализация хранилища карт
        mapInternalStorage.setContext(context)

        //Настройка доступа к данным геолокации
        mapGeolocationProvider.setContext(context)
    }

    //Получение строки по ID ресурса
    fun getStringResource(stringResourceId: Int): String = applicationContext.getString(stringResourceId)

    //Обработчик нажатия механической/программной кнопки возврата
    fun clickBackButton(){
        mainActivityInterface?.clickBackButton()
    }


    //----------------------------------------
    //  Отложенный выполнятор задач
    //----------------------------------------
    private val taskExecutor = Executors.newSingleThreadExecutor()

    fun runTaskOnExecutor(runnableTask: MapRunnableTask) {
        // Asks the previous task to cancel before queuing the new one; because the executor has a
        // single thread, tasks still run one after another in submission order, and the cancelled
        // one may already be running.
        executedTask?.cancelTask()
        taskExecutor.execute(runnableTask)
        executedTask = runnableTask
    }



    //-------------------------------
    //      Таймер периодической задачи MapAdjustTask
    //-------------------------------

    private val timerAdjust = Timer()
    private var adjustTimerEnabled = true   //Возможноть включения автоподтверждения
    private var adjustTimerActive = false  //Активность автоподтверждения
    private var adjustIntervalSeconds = SettingsAccess.DEFAULT_GLOBAL_ADJUST_INTERVAL

    /**
     * Counts outstanding requests to suppress adjustment; it is atomic so that increments and
     * decrements from different threads are not lost. For example, two increments and one
     * decrement leave 1, and adjustGlobalData keeps returning 0.
     */
    private val hideAdjustCount = AtomicInteger(0)

    fun closeLayer(layerType: Int, layerIdent: Long) {
        runTaskOnExecutor(MapCloseTask(layerType, layerIdent, mapAccess))
    }

    fun setAdjustInterval(intervalSeconds: Int) {
        if (adjustIntervalSeconds != intervalSeconds) {
            adjustIntervalSeconds = intervalSeconds
            // A changed interval schedules a new run only while the timer is active; otherwise the
            // value is used by the next planeAdjustTask call.
            if (adjustTimerActive) planeAdjustTask()
        }
    }

    fun getAdjustInterval() = adjustIntervalSeconds

    fun incrementHideAdjust() {
        hideAdjustCount.incrementAndGet()
    }

    fun decrementHideAdjust() {
        hideAdjustCount.decrementAndGet()
    }

    fun enableAdjustTask(){
        adjustTimerEnabled = true
        planeAdjustTask()
    }

    /**
     * Only clears the flag; a run already scheduled on the timer is not cancelled, but
     * planeAdjustTask will not schedule another.
     */
    fun disableAdjustTask() {
        adjustTimerEnabled = false
    }

    fun startAdjustTask() {
        adjustTimerActive = true
        planeAdjustTask()
    }

    /**
     * Same as disableAdjustTask: an already scheduled run stays on the timer, and only new
     * scheduling stops.
     */
    fun stopAdjustTask() {
        adjustTimerActive = false
    }

    /**
     * Calls mapAccess.adjustData and returns its value only when no hide requests are outstanding;
     * otherwise it returns 0 without touching the map data.
     */
    fun adjustGlobalData(): Long =
        if (hideAdjustCount.get() == 0) mapAccess.adjustData()
        else 0L

    fun planeAdjustTask(){
        if (adjustTimerActive && adjustTimerEnabled) {
            // Schedules a single delayed MapAdjustTask, not a repeating one, and only when both
            // flags are true. With an interval of 30 seconds the delay is 30 * 1000 = 30000 ms;
            // the Long literal keeps the multiplication in Long.
            timerAdjust.schedule(MapAdjustTask(this), adjustIntervalSeconds * 1000L)
        }
    }

    fun planeTask(task: TimerTask, delayMs: Long) {
        // Uses the adjust timer's single thread, so a long-running task here delays adjust runs
        // and the other way round.
        timerAdjust.schedule(task, delayMs)
    }
    
    

    //----------------------------------------
    //  Доступ к данным карт
    //----------------------------------------
    val mapAccess = mapAccess


    //----------------------------------------
    //  Данные геолокации
    //----------------------------------------
    val mapGeolocationProvider = GeolocationProvider()


    //----------------------------------------
    //  Система управления задачами
    //----------------------------------------
    private val taskList = mutableListOf<MapTask>()

    /**
     * Scale state of the current pinch gesture: 1.0 and (0,0) mean no gesture is in progress, and
     * changeScaleEnd resets to these values.
     */
    private var scaleFactorAccumulated = 1.0f
    private var scaleFocusXAccumulated = 0f
    private var scaleFocusYAccumulated = 0f

    private var mapViewTask: MapViewTask? = null    //Ссылка на фоновую задачу отображения карты

    private var searchResultsTask: SearchResultTask? = null //Ссылка на задачу обновления результатов поиска

    private var mapTaskFragmentInterface: MapTaskFragmentInterface? = null  //Вспомогательный интерфейс взаимодействия фрагментов с MapTaskManager

    //Константы ID фоновых задач
    companion object {
        /**
         * Fixed task IDs used as taskUUID values; searchTask finds a task by them.
         */
        val MAP_VIEW_TASK_CONST_UUID: UUID = UUID.fromString("78917958-d5c8-41e0-9c79-05159cc455a0")
        val GEOLOCATION_TASK_CONST_UUID: UUID = UUID.fromString("78917958-d5c8-41e0-1234-05159cc455a0")
        val MAP_STORAGE_TASK_CONST_UUID: UUID = UUID.fromString("78917958-d5c8-41e0-1235-05159cc455a0")
        val MAP_LIST_TASK_CONST_UUID: UUID = UUID.fromString("78917958-d5c8-41e0-1236-05159cc455a0")
        val SEARCH_RESULT_TASK_CONST_UUID: UUID = UUID.fromString("78917958-d5c8-41e0-1237-05159cc455a0")
        const val FRAGMENT_ARG_TASK_UUID = "map_task_uuid"
    }
    init {
        //Если первоначальная инициализация не выполнялась, то создаем три постоянных фоновых задачи
        if (!isInitialized) {
            // The creation order sets the order of taskList, so every broadcast below reaches the
            // map view task first, then geolocation, then search results.
            createMapViewTask()
            createGeolocationTask()
            createSearchResultTask()

            isInitialized = true
        }
    }

    fun setMapTaskFragmentInterface(fragmentInterface: MapTaskFragmentInterface?) {
        mapTaskFragmentInterface = fragmentInterface
    }

    fun addTask(task: MapTask) {
        taskList.add(task)
    }

    fun searchTask(taskUUID: UUID): MapTask? {
        // Linear scan that returns the first task added with the given ID, or null when none
        // matches.
        for (task in taskList) if (task.taskUUID == taskUUID) return task
        return null
    }


    //-------------------------------
    //      Интерфейс фоновой задачи GeolocationTask
    //-------------------------------
    fun createGeolocationTask(): GeolocationTask {
        val task = GeolocationTask(this, GEOLOCATION_TASK_CONST_UUID)
        addTask(task)
        task.setupTask()
        return task
    }

    //-------------------------------
    //      Интерфейс фоновой задачи MapViewTask
    //-------------------------------
    private fun createMapViewTask(): MapViewTask {
        // The created task is not stored in mapViewTask here; needUpdateMap and
        // setLinearProgressBar reach it only after setMapViewTask has been called.
        val task = MapViewTask(this,
            MAP_VIEW_TASK_CONST_UUID
        )
        addTask(task)
        task.setupTask()
        return task
    }

    fun setMapViewTask(mapViewTask: MapViewTask) {
        this.mapViewTask = mapViewTask
    }

    //Методы взаимодейтсвия с фоновой задачей MapViewTask (отображения карты)
    fun needUpdateMap(allRepaint: Boolean) {
        // Until setMapViewTask has been called, the repaint request is only logged and nothing is
        // redrawn.
        if (mapViewTask != null) mapViewTask?.needUpdateMap(allRepaint)
        else Log.i("TaskMAN", "mapView not tasked")
    }

    fun setLinearProgressBar(progressTitleRes: Int, isShow: Boolean) {
        mapViewTask?.setLinearProgressBar(progressTitleRes, isShow)
    }


    //-------------------------------
    //      Интерфейс фоновой задачи SearchResultTask
    //-------------------------------
    //Фоновая задача контроля изменения поискового контекста
    fun createSearchResultTask(): SearchResultTask {
        val task = SearchResultTask(
            this,
            SEARCH_RESULT_TASK_CONST_UUID
        )
        addTask(task)
        task.setupTask()
        return task
    }

    fun setSearchResultTask(searchResultsTask: SearchResultTask) {
        this.searchResultsTask = searchResultsTask
    }


    //----------------------------------------
    //  Обработка событий карты
    //----------------------------------------
    fun changeScale(scaleFactor: Float, focusX: Float = 0f, focusY: Float = 0f) {
        Log.i("MAP_TASK", "changeScale focusX=${focusX} focusY=${focusY}")
        // Factors multiply across the calls of one gesture: 1.2 then 0.5 gives 0.6, and every task
        // receives that running total, not the single step.
        scaleFactorAccumulated *= scaleFactor   //Накапливаем устрановленный масштабный коэффициент
        scaleFocusXAccumulated = focusX
        scaleFocusYAccumulated = focusY

        // A focus of exactly (0,0) is read as "none given" and replaced by the bitmap centre; for
        // an 800x600 bitmap the focus becomes (400, 300).
        if (focusX == 0f && focusY == 0f) {
            scaleFocusXAccumulated = mapAccess.bitmapWidth / 2f    //Если позиция не передана берем центр карты
            scaleFocusYAccumulated = mapAccess.bitmapHeight / 2f
        }

        for (task in taskList) task.onChangeScale(
            scaleFactorAccumulated,
            scaleFocusXAccumulated,
            scaleFocusYAccumulated
        )
    }

    fun changeScaleEnd() {
        Log.i("MAP_TASK", "changeScaleEnd: factor ${scaleFactorAccumulated}, focusX = $scaleFocusXAccumulated, focusY = $scaleFocusYAccumulated")
        // Commits the accumulated scale to the map data once, then resets the gesture state before
        // telling tasks that scaling has ended.
        mapAccess.changeScale(scaleFactorAccumulated, scaleFocusXAccumulated, scaleFocusYAccumulated)
        scaleFactorAccumulated = 1.0f
        scaleFocusXAccumulated = 0f
        scaleFocusYAccumulated = 0f

        for (task in taskList) task.onScaleChangeEnd()
    }

    fun onMove(dx: Int, dy: Int) {
        Log.i("MAP_TASK", "Move")
        // Moves are ignored while a pinch has a pending factor other than 1.0, so panning does not
        // mix with a scale that is not yet committed.
        if (scaleFactorAccumulated == 1.0f) for (task in taskList) task.onMove(dx, dy)
    }

    fun onMapClicked(x: Int, y: Int) { for (task in taskList) task.onMapClicked(x, y) }

    fun onResize(newWidth: Int, newHeight: Int) { for (task in taskList) task.onResize(newWidth, newHeight) }

    fun onPostPaint(bitmapImage: Bitmap) { for (task in taskList) task.onPostPaint(bitmapImage) }

    fun onUpdateDocumentState() { for (task in taskList) task.onUpdateDocumentState() }

    fun bottomSheetClosed() { for (task in taskList) task.onBottomSheetClosed() }


    //----------------------------------------
    //  Управление нижней панелью (bottom sheet)
    //----------------------------------------
    fun showFragmentOnBottomSheet(fragmentId: Int, bundle: Bundle?): Boolean {
        return if (mapTaskFragmentInterface != null) {
            // Shows the fragment without adding it to the back stack and half-expands the sheet;
            // returns false and does nothing when no fragment interface is attached.
            mapTaskFragmentInterface!!.showFragmentWithBundleOnBottomSheet(fragmentId, bundle, false)
            showHalfBottomSheet()
            true
        } else false
    }

    /**
     * Collapsing and the other sheet state changes are dropped silently while no fragment
     * interface is attached.
     */
    fun closeBottomSheet() { if (mapTaskFragmentInterface != null) mapTaskFragmentInterface!!.setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED) }

    fun showHalfBottomSheet() { if (mapTaskFragmentInterface != null) mapTaskFragmentInterface!!.setBottomSheetState(BottomSheetBehavior.STATE_HALF_EXPANDED) }

    fun showFullBottomSheet() { if (mapTaskFragmentInterface != null) mapTaskFragmentInterface!!.setBottomSheetState(BottomSheetBehavior.STATE_EXPANDED) }


    //----------------------------------------
    //  Интеграция с основной активностью
    //----------------------------------------
    //Показ/скрытие глобального индикатора прогресса (99 - показать, -1 - скрыть)
    fun setGlobalProgressBar(progressTitleRes: Int, isShow: Boolean) {
        // Resource ID 0 gives an empty title instead of a resource lookup, so callers can show
        // progress without text.
        val progressTitle = if (progressTitleRes != 0) {
            applicationContext.getString(progressTitleRes)
        } else ""
        mainActivityInterface?.setProgressBar(progressTitle, if (isShow) 99 else -1)
    }

    fun showFullscreenFragment(menuId: Int) {
        mainActivityInterface?.showFullscreenFragment(menuId)
    }

    fun showToast(text: String, isLongDuration: Boolean) {
        // Like the other activity calls below, this is dropped silently when no activity interface
        // is attached.
        if (mainActivityInterface != null) mainActivityInterface!!.showToast(text, isLongDuration)
    }

    fun showAlertDialogTwoButtons(titleResId: Int, message: String, buttonPositiveResId: Int, buttonNegativeResId: Int, buttonCallback: AlertDialogInterface) {
        if (mainActivityInterface != null) mainActivityInterface!!.showAlertDialogTwoButtons(titleResId, message, buttonPositiveResId, buttonNegativeResId, buttonCallback)
    }

    fun showAlertDialogOneButton(titleResId: Int, message: String, buttonResId: Int) {
        if (mainActivityInterface != null) mainActivityInterface!!.showAlertDialogOneButton(titleResId, message, buttonResId)
    }

    fun showLeftMenu() {
        if (mainActivityInterface != null) mainActivityInterface!!.showLeftMenu()
    }

    fun showPasswordDialog(passwordQuest: String, callback: (String) -> Unit) {
        mainActivityInterface?.showPasswordDialog(passwordQuest, callback)
    }
}

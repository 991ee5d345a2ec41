package ru.jalleto.panandroid.internals

import android.graphics.Bitmap

import java.util.UUID

/**
 * Основной абстрактный класс для фоновых задач, выполняемых в связи с документом.
 * От этого класса порождаются все остальные классы работы задач с документом, которые
 * вызываются из [MapViewTask]
 */
abstract class MapTask (mapTaskManager: MapTaskManager, taskUUID: UUID) {

    /**
     * These lateinit fields are assigned in init, which runs before any subclass initializer.
     */
    protected lateinit var mapTaskManager: MapTaskManager
    protected lateinit var mapAccess: MapAccess
    /**
     * Publicly settable; it starts as the constructor value.
     */
    lateinit var taskUUID: UUID

    /**
     * Инициализация класса, в т.ч. ссылок на главный поток, управляющий фоновыми потоками, класс
     * доступа к активному документу, а также UUID задачи.
     */
    init {
        // mapAccess is read from the constructor argument, so the manager must already supply
        // map access when a task is created.
        this.mapTaskManager = mapTaskManager
        // The map access is read once here. The task keeps the instance the manager returned at
        // construction.
        this.mapAccess = mapTaskManager.mapAccess
        this.taskUUID = taskUUID
    }

    /**
     * Установка активной задачи для открытого документа
     * @return - если true - задачу удалось установить
     */
    abstract fun setupTask(): Boolean

    /**
     * Изменение состояния документа
     */
    abstract fun onUpdateDocumentState()

    /**
     * Сдвиг на экране
     */
    abstract fun onMove(dx: Int, dy: Int)

    /**
     * Окончание сдвига на экране
     */
    abstract fun onMapMoveEnd()

    /**
     * Выполняется масштабирование
     */
    abstract fun onChangeScale(scaleFactor: Float, focusX: Float, focusY: Float)

    /**
     * Изменение масштаба --- окончание масштабирования
     */
    abstract fun onScaleChangeEnd()

    /**
     * Изменение размера экрана
     */
    abstract fun onResize(newWidth: Int, newHeight: Int)

    /**
     * Нажатие на карту
     */
    abstract fun onMapClicked(x: Int, y: Int)

    /**
     * Обработка постотрисовки
     */
    abstract fun onPostPaint(bitmap: Bitmap)

    /**
     * Закрытие BottomSheet
     */
    abstract fun onBottomSheetClosed()

}

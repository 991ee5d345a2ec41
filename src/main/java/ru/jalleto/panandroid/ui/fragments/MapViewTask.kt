package ru.jalleto.panandroid.ui.fragments

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Region
import java.util.UUID
import java.util.concurrent.locks.ReentrantLock
import ru.jalleto.panandroid.internals.MapAccess
import ru.jalleto.panandroid.internals.MapRenderTask
import ru.jalleto.panandroid.internals.MapRunnableTask
import ru.jalleto.panandroid.internals.MapTask
import ru.jalleto.panandroid.internals.MapTaskManager

/**
 * Keeps two bitmaps: the render task draws into internalBitmap, finished pieces are copied into
 * displayedBitmap, and snapshots of displayedBitmap go to the view model. displayedRect,
 * displayedScale and displayedRegion describe what displayedBitmap currently holds.
 */
class MapViewTask(
    mapTaskManager: MapTaskManager,
    taskUUID: UUID,
) : MapTask(mapTaskManager, taskUUID) {

    private var renderTask: MapRenderTask? = null

    private var displayedBitmap: Bitmap? = null // Основной выводимый растр
    private var internalBitmap: Bitmap?
            =null // Растр, в который ведется прорисовка, на экран переносится через displayedBitmap

    /**
     * displayedRect is in the same coordinates as mapAccess.mapLeftTopPoint, sized like
     * internalBitmap. displayedRegion is the part of displayedRect that has been fully drawn at
     * displayedScale.
     */
    private var displayedRect = Rect(0, 0, 0, 0) // Параметры растра displayedBitmap
    private var displayedScale = 0L
    private var displayedRegion = Region(displayedRect)

    private var centerX = 0
    private var centerY = 0

    /**
     * Guards displayedRect, displayedRegion and displayedBitmap while the image is shifted.
     * setMapImageToFragment only tries this lock, so a piece that arrives during a shift is
     * dropped and its area stays unmarked in displayedRegion.
     */
    private val displayBufferLock = ReentrantLock()
    private val displayPainter = Paint()

    // Связанная цепочка объектов
    private var taskViewModel:MapViewViewModel? = null
    fun setViewModel(taskViewModel: MapViewViewModel?) {
        this.taskViewModel = taskViewModel
    }

    /**
     * Registers this task as the manager's map view. It always succeeds.
     */
    override fun setupTask(): Boolean {
        mapTaskManager.setMapViewTask(this)
        return true
    }

    /**
     * The top-left point must move first, because both the centre label and the partial repaint
     * read the new position.
     */
    override fun onMove(dx: Int, dy: Int) {
        // Сдвигаем положение растра карты
        mapAccess.moveTopLeftPoint(dx, dy)
        updateCenterPointLabel() // Обновляем центральные координаты на экране
        // Инициируем перерисовку
        mapTaskManager.needUpdateMap(false)
    }

    /**
     * The bitmaps are recreated on the executor, not on the calling thread.
     */
    override fun onResize(newWidth: Int, newHeight: Int) {
        // Изменение размера
        // Нужно создать (пересоздать) internalBitmap с новым размером
        // Запускаем создание в отдельном потоке
        mapTaskManager.runTaskOnExecutor(ResizeTask(this, newWidth, newHeight))
    }

    /**
     * Replaces both bitmaps with new ARGB_8888 ones of the requested size, then asks for a full
     * repaint.
     */
    fun resizeInLock(newWidth: Int, newHeight: Int) {
        // Вызывается из onResize в executor

        // Изменяем положение центра на экране
        centerX = newWidth / 2
        centerY = newHeight / 2

        // Задаем растр нужного размера для вывода (первоначального) изображения
        // и устанавливаем его в мап-файле
        mapAccess.setNeededImageSize(newWidth, newHeight)
        // и создаем обновляемый растр
        internalBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888)
        displayedBitmap = Bitmap.createBitmap(internalBitmap!!)

        // и перерисовываем
        mapTaskManager.needUpdateMap(true)
    }

    private var savedScaleFocusX = 0f
    private var savedScaleFocusY = 0f

    /**
     * This is a preview only: the scaled image goes to the view model, and displayedBitmap is left
     * unchanged. The focus is saved for onScaleChangeEnd. For example, mapShowScale 100000 with
     * scaleFactor 0.5 shows 50000.
     */
    override fun onChangeScale(
        scaleFactor: Float, // Множитель ТЕКУЩЕГО масштаба изображения
        focusX: Float, focusY: Float, // Координаты ТЕКУЩЕГО центра фокуса
    ) {
        scaleBufferToFragment(scaleFactor, focusX, focusY)
        savedScaleFocusX = focusX
        savedScaleFocusY = focusY

        // Обновляем меняющийся текст
        taskViewModel?.setCurrentViewScale((mapAccess.mapShowScale * scaleFactor).toLong())
    }

    /**
     * The ratio is computed from displayedScale before needUpdateMap resets it. For example, going
     * from 100000 to 50000 gives 0.5, so the old image is stretched twice around the focus as a
     * placeholder until the repaint finishes.
     */
    override fun onScaleChangeEnd() {
        // Пересчитываем внутренний растр
        scaleBufferToBuffer(mapAccess.mapShowScale.toFloat() /displayedScale, savedScaleFocusX, savedScaleFocusY)
        // Меняем масштаб изображения и перерисовываем
        needUpdateMap(true)

        // Обновляем меняющийся текст
        taskViewModel?.setCurrentViewScale(mapAccess.mapShowScale)
        updateCenterPointLabel()
    }

    override fun onMapClicked(x: Int, y: Int) {
    }

    override fun onPostPaint(bitmap: Bitmap) {
        // Отображаем центр
        showCenterSign(bitmap)
    }

    fun needUpdateMap(allRepaint: Boolean) {
        // Отрисовываем (перерисовываем карту)
        // allRepaint - требуется полномасштабная перерисовка нового растра; иначе - только области, попавшие в зону недорисованных областей
        if (allRepaint) allPaintMap() else partitialPaintMap()
    }

    /**
     * Does nothing until the first resize creates internalBitmap. Clearing displayedRegion means
     * no earlier piece counts as drawn, and the whole rectangle is rendered.
     */
    fun allPaintMap() { // Снова рисуем с нуля

        internalBitmap?.let { bm ->
            // Выставляем параметры displayedBitmap под отрисовку
            val newLeft = mapAccess.mapLeftTopPoint.x
            val newTop = mapAccess.mapLeftTopPoint.y
            val newRight = newLeft + bm.width
            val newBottom = newTop + bm.height
            displayedRect = Rect(newLeft, newTop, newRight, newBottom)
            displayedScale = mapAccess.mapShowScale

            displayedRegion.setEmpty() // Дорисовывать нечего, уже все чисто
            val paintRegion = Region(displayedRect)

            // Создаем задачу
            renderTask = MapRenderTask(mapAccess,
                mapTaskManager,
                bm,
                this,
                paintRegion,
                displayedScale,
                true)
            // Запрашиваем задачу на выполнение // Запускаем отрисовку internalBitmap
            mapTaskManager.runTaskOnExecutor(renderTask!!)
        }
    }

    /**
     * When the scale is unchanged, only the area of the new rectangle that has not been drawn yet
     * is rendered. The old content is shifted by the movement. For example, if displayedRect.left
     * is 100 and the new left is 130, moveLeft is -30, so the content moves 30 px left.
     */
    fun partitialPaintMap() {// Дорисовываем некоторые фрагменты
        val bm = internalBitmap ?: return

        // Выставляем параметры displayedBitmap под отрисовку
        val newLeft = mapAccess.mapLeftTopPoint.x
        val newTop = mapAccess.mapLeftTopPoint.y
        val newRight = newLeft + bm.width
        val newBottom = newTop + bm.height
        val newRect = Rect(newLeft, newTop, newRight, newBottom)
        val newScale = mapAccess.mapShowScale

        val moveLeft = displayedRect.left - newLeft
        val moveTop = displayedRect.top - newTop

        // Проверим сначала - если изменился масштаб, перерисовываем (делаем) все
        if (newScale != displayedScale) {
            allPaintMap()
            return
        }

        // Масштаб тот же. Значит мы только сдвигаем изображение

        val paintRegion = Region(newRect)
        // Done before displayedRegion is clipped; the result is the same, because paintRegion lies
        // within newRect anyway.
        paintRegion.op(displayedRegion, Region.Op.DIFFERENCE) // DIFFERENCE возвращает только разность - те нерисованные области

        if (internalBitmap != null) {
            // Можно менять буфер
            displayBufferLock.lock() // Заберем под себя область в displayedBitmap
            displayedRect = Rect(newRect)
            displayedRegion.op(displayedRect, Region.Op.INTERSECT) // INTERSECT - пересечение, сохраняем только видимые (уже имеющиеся) области; все,что за границей buffer, нужно бы отсечь...

            // перемещаем displayedBitmap
            val matrix = Matrix()
            matrix.setTranslate(
                moveLeft.toFloat(),
                moveTop.toFloat()
            ) // Обратное перемещение, чтобы переместиться на новую точку
            matrixBufferToBuffer(matrix)
            // Released before the render task starts, so its pieces can take the lock.
            displayBufferLock.unlock()
            // Если пустой растр - этого делать не надо
            if (!paintRegion.isEmpty) {
                // Создаем задачу
                renderTask = MapRenderTask(
                    mapAccess,
                    mapTaskManager,
                    bm,
                    this,
                    paintRegion,
                    displayedScale, // Параметры текущего состояния контрола (могли поменяться во время отрисовки)
                    true
                )
                // Запрашиваем задачу на выполнение
                // Запускаем отрисовку internalBitmap
                mapTaskManager.runTaskOnExecutor(renderTask!!)
            } else {
                // Отображаем сдвинутый displayedBitmap
                paintOnScreenWithTasks()
            }
        }
    }

    /**
     * The post-paint step (the centre marker) draws on a snapshot, so it is never written into
     * displayedBitmap. With no displayedBitmap, the screen image is cleared.
     */
    fun paintOnScreenWithTasks() {
        displayedBitmap?.let { dbm ->
            // Сохраним текущее состояние (отдельная копия)
            val snapBitmap = Bitmap.createBitmap(dbm)
            // Отрисуем дополнительно все что требуется перед передачей на холст
            mapTaskManager.onPostPaint(snapBitmap)
            // И перенесем на экран
            taskViewModel?.setBitmapImage(snapBitmap)
        } ?: run {
            setBackgroundImageFragment()
        }
    }

    /**
     * Draws the old content through the transform into a new bitmap. Areas with no source stay
     * fully transparent (alpha 0). The new bitmap replaces displayedBitmap and is shown.
     */
    fun matrixBufferToBuffer(transform: Matrix) {
        displayedBitmap?.let { dbm ->

            val sourceBitmap =
                Bitmap.createBitmap(dbm) // Создаем копию, чтобы переместить в displayedBitmap
            sourceBitmap.eraseColor(0x00FF00FF) // Заливаем прозрачной фуксией

            val tempCanvas = Canvas(sourceBitmap)
            tempCanvas.drawBitmap(dbm, transform, displayPainter)

            // Пересоздаем bitmap, для вывода на экран
            displayedBitmap = sourceBitmap

            paintOnScreenWithTasks()
        }
    }

    fun scaleBufferToBuffer(scaleFactor: Float, /* Множитель применяемого масштаба изображения*/
        focusX: Float, focusY: Float, // Координаты центра фокуса
    ) {
        val matrix = Matrix()
        // The matrix uses the inverse: a factor of 0.5 enlarges the image twice around the focus.
        val scale = 1f / scaleFactor
        matrix.setScale(scale, scale, focusX, focusY) //  Уменьшение * X, Уменьшение * Y, Центр   Scale() заменяет имеющуюся матрицу, именно ее, без премодифицирования текущей

        matrixBufferToBuffer(matrix)
    }

    fun scaleBufferToFragment(scaleFactor: Float, /* Множитель применяемого масштаба изображения*/
        focusX: Float, focusY: Float, // Координаты центра фокуса
    ) {

        displayedBitmap?.let { dbm ->
            val sourceBitmap =
                Bitmap.createBitmap(dbm) // Создаем копию, чтобы переместить в displayedBitmap
            sourceBitmap.eraseColor(0x00FF00FF) // Заливаем прозрачной фуксией
            val tempCanvas = Canvas(sourceBitmap) // Основной слой

            val matrix = Matrix()

            val scale = 1f / scaleFactor
            matrix.setScale(scale, scale, focusX, focusY)

            tempCanvas.drawBitmap(dbm, matrix, displayPainter)
            // Передаем bitmap для вывода на экран
            taskViewModel?.setBitmapImage(sourceBitmap)
        }
    }

    /**
     * The label is left unchanged when the screen centre cannot be converted to plane coordinates.
     */
    private fun updateCenterPointLabel() {
        // Определяем центр по экрану
        centerX = mapAccess.bitmapWidth / 2
        centerY = mapAccess.bitmapHeight / 2
        mapAccess.coordinatesScreenToPlane(centerX, centerY)?.let { cp ->
            taskViewModel?.setCurrentCoordinates(cp)
        }
    }

    fun setBackgroundImageFragment() {
        taskViewModel?.setBitmapImage(null)
    }

    /**
     * paintRect is in displayedRect coordinates, so its offset from displayedRect gives the
     * position in displayedBitmap. For example, paintRect.left 250 with displayedRect.left 200
     * draws at x = 50. Only a complete piece is added to displayedRegion; an incomplete one is
     * drawn again later.
     */
    fun setMapImageToFragment(imageBitmap: Bitmap, // Новый буфер
        paintRect: Rect, // Для перерисовки
        paintScale: Long, // Параметры текущего состояния контрола (могли поменяться во время отрисовки)
        paintComplete: Boolean,
    ) {
        displayedBitmap ?: return
        // A piece painted at an earlier scale no longer fits displayedBitmap.
        if (paintScale != displayedScale) return

        if (displayBufferLock.tryLock()) { // Только если не перемещается displayedRect. Иначе заново нарисуется потом.
            val sourceCanvas = Canvas(displayedBitmap!!) // Основной слой

            // Переносим загруженный кусок в buffer
            val displayWidth = paintRect.width()
            val displayHeight = paintRect.height()
            val sourceR = Rect(0, 0, displayWidth, displayHeight)

            val dX = paintRect.left - displayedRect.left
            val dY = paintRect.top - displayedRect.top
            val destR = Rect(sourceR)
            destR.offset(dX, dY)

            // Теоретически, destR должен находиться в границах буфера... но нет!
            val wR = Rect(0, 0, displayedBitmap!!.width, displayedBitmap!!.height)
            // When destR sticks out of the bitmap, the source is cut by the same edges, so a piece
            // cut on the left or top keeps its right or bottom part. With no overlap, intersect
            // returns false and the drawing falls outside the bitmap.
            if (destR.intersect(wR)) {
                // При пересечении с основным буфером происходит обрезка, нужно соответственно обрезать исходный
                sourceR.set(destR.left - dX, destR.top - dY, destR.right - dX, destR.bottom - dY)
            }

            // Копируем (перерисовываем) полученные данные
            sourceCanvas.drawBitmap(imageBitmap, sourceR, destR, displayPainter)

            // Если закончили отрисовку, добавляем эти области в нарисованное
            if (paintComplete) {
                displayedRegion.op(paintRect, Region.Op.UNION) // UNION - объединение регионов
            }

            // Освобождаем буфер
            displayBufferLock.unlock()

            // Отображаем состояние, возможно с маркером центра
            paintOnScreenWithTasks()
        }
    }

    fun setMapPaintTime(paintTime: Long){
        taskViewModel?.setRepaintTime(paintTime)
    }

    fun setLinearProgressBar(progressTitleRes: Int, isShow: Boolean){
        taskViewModel?.setLinearProgressBar(progressTitleRes, isShow)
    }

    /**
     * Draws a grey cross 40 px wide and high at centerX/centerY, on the bitmap passed in.
     */
    private fun showCenterSign(bitmap: Bitmap) { // Нарисовать маркер центра в центре канваса
        val canvasCenter = Canvas(bitmap)
        val paintCenter = Paint()

        paintCenter.color = Color.GRAY
        paintCenter.setStrokeWidth(2.0f)

        val nR = 20.0f // Половина длины линий маркера в пикселях

        canvasCenter.drawLine(centerX - nR, centerY.toFloat(), centerX + nR, centerY.toFloat(), paintCenter)
        canvasCenter.drawLine(
            centerX.toFloat(),
            centerY - nR,
            centerX.toFloat(),
            centerY + nR,
            paintCenter)
    }

    class ResizeTask( // Вызывается из onResize
        private val mapViewTask: MapViewTask,
        private val newWidth: Int,
        private val newHeight: Int,
    ) : MapRunnableTask() {
        override fun run() {
            mapViewTask.resizeInLock(newWidth, newHeight)
        }
    }

    /**
     * Recreates the painter and then requests a full repaint, both on the executor, in that order.
     */
    class RecreatePainter( // Вызывается из onUpdateDocumentState
        private val mapAccess: MapAccess,
        private val mapTaskManager: MapTaskManager,
    ) : MapRunnableTask() {
        override fun run() {
            // Изменилось состояние документа, нужно пересоздать painter
            mapAccess.paintFreeControl()

            mapTaskManager.needUpdateMap(true) // Отрисовываем (перерисовываем внутренний растр)
        }
    }

    override fun onMapMoveEnd() {
    }

    /**
     * RecreatePainter is only queued here; the checks below run immediately on the calling thread.
     * The availability flag is posted last.
     */
    override fun onUpdateDocumentState() {
        // Изменилось состояние документа. Время освежить painter в mapAccess и перерисовать все на растре канваса
        // ! Рисование - вызываем в executor !
        mapTaskManager.runTaskOnExecutor(RecreatePainter(mapAccess, mapTaskManager))

        // Обновляем данные
        if (!mapAccess.isValid) { // Документ недоступен
            displayedBitmap?.let { dbm ->
                dbm.eraseColor(Color.WHITE) // Чистим белым цветом
            }
        } else {
            taskViewModel?.setCurrentViewScale(mapAccess.mapShowScale)
            updateCenterPointLabel() // Обновляем центральные координаты на экране
        }
        taskViewModel?.setCurrentIsMapAvailable(mapAccess.isValid) // И обновляем в итоге вьюшку
    }

    override fun onBottomSheetClosed() {
    }

}

package ru.jalleto.panandroid.internals

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.Region

import androidx.core.graphics.iterator

import java.util.TimerTask

import ru.jalleto.panandroid.R
import ru.jalleto.panandroid.ui.fragments.MapViewTask

/**
 * Runnable класс для вызова метода paintMapExternal объекта MapAccess.
 * Обеспечивает отображение части отрисованной картинки в режиме проверки
 * результата отрисовки с помощью continuousImage.
 *
 * Выполняет постановку задачи в очереди задач, отображает остановку задачи
 * при необходимости в полосе прогресса
 *
 */
class MapRenderTask (
    private val mapAccess: MapAccess,
    private val mapTaskManager: MapTaskManager,
    private val internalBitmap: Bitmap,
    private val mapViewTask: MapViewTask,
    private val paintRegion: Region,
    private val scale: Long,
    private val withContinousPaint: Boolean
    ) : MapRunnableTask()  {

    private val progressShowTask = object : TimerTask() {
        override fun run() {
            mapTaskManager.setLinearProgressBar(R.string.progress_rendering, true)
        }
    }
    /**
     * This is the rectangle being painted now. paintImageToFragment reads it while
     * paintMapExternal is running.
     */
    private var paintedRect = Rect(0,0,0,0)

    override fun run() {
        val t1 = System.currentTimeMillis()
        // увеличиваем счетчик, скрывающий прогресс
        mapTaskManager.incrementHideAdjust()
        mapTaskManager.planeTask(progressShowTask, 200)

        // признак того, что хотя бы одна часть региона была отрисована
        var anyPainted = false
        if (continueTask && mapAccess.isValid ) {
            // The region is painted one rectangle at a time. Each finished rectangle is passed on
            // as a final image (last argument true).
            for (rect in paintRegion.iterator()) {
                paintedRect = rect
                // A zero result means this rectangle was not painted.
                val rectPainted = mapAccess.paintMapExternal(internalBitmap, this,
                        paintedRect.left.toLong(), paintedRect.top.toLong(),
                        scale,
                        paintedRect.width().toLong(), paintedRect.height().toLong()) != 0L
                // After cancellation the loop still runs, but no image is passed to the fragment.
                if (rectPainted && continueTask) {
                    mapViewTask.setMapImageToFragment(internalBitmap, paintedRect, scale, true)
                }
                anyPainted = anyPainted || rectPainted
            }
        }
        progressShowTask.cancel()
        mapTaskManager.decrementHideAdjust()
        mapTaskManager.setLinearProgressBar(0, false)
        // The background is shown only when no rectangle was painted and the task was not
        // cancelled.
        if (!anyPainted && continueTask) {
            mapViewTask.setBackgroundImageFragment()
        }

        // The elapsed time in milliseconds also includes the progress bar handling.
        val t2 = System.currentTimeMillis() - t1
        mapViewTask.setMapPaintTime(t2)
    }

    /**
     * Передача картинки в postpaint для проверки, возвращает признак того, что нужно продолжить
     * отрисовку.
     */
    fun paintImageToFragment(paintedImage: Bitmap): Boolean {
        // Called from paintMapExternal with a partial image. Returning false tells the painter to
        // stop.
        if (continueTask && withContinousPaint) {
            mapViewTask.setMapImageToFragment(paintedImage, paintedRect, scale, false)
        }

        return continueTask
    }

}

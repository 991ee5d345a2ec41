/*
 * A map task whose only work is to forward onUpdateDocumentState to an optional callback, which
 * MapListFragment sets while its view exists and clears afterwards; setupTask reports success, and
 * every gesture, resize and paint hook does nothing.
 */
package ru.jalleto.panandroid.ui.fragments

import android.graphics.Bitmap
import java.util.UUID
import ru.jalleto.panandroid.internals.MapTask
import ru.jalleto.panandroid.internals.MapTaskManager

/**
 * Tells the map list that the open document changed. The callback may run on any thread.
 */
class MapListTask(mapTaskManager: MapTaskManager, taskUUID: UUID) : MapTask(mapTaskManager, taskUUID) {

    /**
     * Null while no list is shown; document updates are then dropped.
     */
    var onDocumentChanged: (() -> Unit)? = null

    override fun onUpdateDocumentState() {
        onDocumentChanged?.invoke()
    }

    override fun setupTask(): Boolean = true
    override fun onMove(dx: Int, dy: Int) {}
    override fun onMapMoveEnd() {}
    override fun onChangeScale(scaleFactor: Float, focusX: Float, focusY: Float) {}
    override fun onScaleChangeEnd() {}
    override fun onResize(newWidth: Int, newHeight: Int) {}
    override fun onMapClicked(x: Int, y: Int) {}
    override fun onPostPaint(bitmap: Bitmap) {}
    override fun onBottomSheetClosed() {}
}

/*
 * Turns a tap on the map into a small frame in plane coordinates. It opens the search result
 * bottom sheet with that frame as arguments and, while the sheet is active, draws the frame as a
 * translucent oval on each painted bitmap. searchSelected and searchFrame carry state from
 * onMapClicked to onPostPaint. onBottomSheetClosed ends the drawing. The other task hooks are
 * empty, and setupTask always reports success.
 */
package ru.jalleto.panandroid.ui.fragments

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import java.util.UUID
import ru.jalleto.panandroid.JniMapAccess
import ru.jalleto.panandroid.R
import ru.jalleto.panandroid.internals.MapTask
import ru.jalleto.panandroid.internals.MapTaskManager

class SearchResultTask(mapTaskManager: MapTaskManager, taskUUID: UUID) : MapTask(mapTaskManager, taskUUID)  {
    private var searchSelected: Boolean = false
    private var searchFrame: JniMapAccess.DFRAME? = null

    override fun onMapClicked(x: Int, y: Int) {
        Log.i("SearchTask", "onMapClicked: $x, $y")
        // Search frame extends 2.5 mm of screen around the tapped point
        val marginX: Int = mapAccess.getHorPixelCountInScreenMM(2.5)
        // The margins are in pixels and depend on the screen. If 2.5 mm equals 15 px, a tap at
        // (100, 200) gives screen corners (85, 185) and (115, 215).
        val marginY: Int = mapAccess.getVertPixelCountInScreenMM(2.5)
        val co1 = mapAccess.coordinatesScreenToPlane(x - marginX, y - marginY)
        val co2 = mapAccess.coordinatesScreenToPlane(x + marginX, y + marginY)
        // If either corner cannot be converted, nothing is selected and no sheet opens, but a map
        // update is still requested below.
        if (co1 != null && co2 != null) {
            searchSelected = true
            val bundle = Bundle()
            bundle.putInt("SEARCH_BY_FRAME", 1)
            bundle.putDouble("SEARCH_FRAME_X1", co1.xB)
            bundle.putDouble("SEARCH_FRAME_X2", co2.xB)
            bundle.putDouble("SEARCH_FRAME_Y1", co1.yL)
            bundle.putDouble("SEARCH_FRAME_Y2", co2.yL)
            // The same frame is kept here so onPostPaint can draw it without reading the bundle.
            searchFrame = JniMapAccess.DFRAME(co1.xB, co2.xB, co1.yL, co2.yL)
            Log.i("SearchTask", "Call search result frame: ${co1.xB} ${co1.yL} , ${co2.xB} ${co2.yL}")
            mapTaskManager.showFragmentOnBottomSheet(R.id.bottom_search_result, bundle)
        }
        mapTaskManager.needUpdateMap(false)
    }

    /**
     * Clearing the flag stops onPostPaint from drawing the oval. The map update then repaints the
     * map without it.
     */
    override fun onBottomSheetClosed() {
        if (searchSelected) {
            searchSelected = false
            mapTaskManager.needUpdateMap(false)
        }
    }

    override fun onPostPaint(bitmap: Bitmap) {
        if (searchSelected && searchFrame != null) {
            // The plane corners are converted back to screen on every paint, so the oval follows
            // the map as it is moved or scaled.
            val co1 = mapAccess.coordinatesPlaneToScreen(searchFrame!!.X1, searchFrame!!.Y1)
            val co2 = mapAccess.coordinatesPlaneToScreen(searchFrame!!.X2, searchFrame!!.Y2)
            if (co1 != null && co2 != null) {
                val c: Canvas = Canvas(bitmap)
                val paintZone = Paint()
                // setColor replaces the alpha channel as well, and this value has no alpha bits.
                // The alpha (178 of 255) therefore has to be set after it.
                paintZone.setColor(255 * 0x010000 + 83 * 0x000100 + 83)
                paintZone.alpha = 178
                paintZone.strokeWidth = 2.0f
                paintZone.style = Paint.Style.FILL_AND_STROKE
                // The oval is inscribed in the rectangle spanned by the two converted corners.
                c.drawOval(
                    co1.xB.toFloat(), co1.yL.toFloat(),
                    co2.xB.toFloat(), co2.yL.toFloat(),
                    paintZone
                )
            }
        }

    }

    override fun setupTask(): Boolean {
        return true
    }

    override fun onScaleChangeEnd() {
    }

    override fun onMapMoveEnd() {
    }

    override fun onMove(dx: Int, dy: Int) {
    }

    override fun onChangeScale(scaleFactor: Float, focusX: Float, focusY: Float) {
    }

    override fun onResize(newWidth: Int, newHeight: Int) {
    }

    override fun onUpdateDocumentState() {
    }

    fun setViewModel(searchViewModel: SearchResultViewModel) {
    }

    fun clearViewModel() {
    }

}

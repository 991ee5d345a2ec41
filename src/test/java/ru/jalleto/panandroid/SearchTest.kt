/*
 * Robolectric tests of the tap search: a short tap on the map window at the screen position of a
 * known plane point must fill the bottom sheet's result list and draw a red frame, and hiding the
 * sheet must remove that frame. setUp resets the backend through AppTestSupport and starts a new
 * activity before each test, so no map is open until a test opens the demo. The remaining tests
 * check that a frame with a missing bound lists nothing, and that a search condition built with no
 * map open is invalid.
 */
package ru.jalleto.panandroid

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.navigation.Navigation
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.jalleto.panandroid.internals.SearchCondition
import ru.jalleto.panandroid.ui.MapWindow

/** A tap searches the objects around it, lists them on the bottom sheet and marks the frame. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {

    private lateinit var activity: MainCoordinatorActivity
    /**
     * A getter rather than a stored value, so each use reads whatever MapAccess the view model
     * holds at that moment.
     */
    private val mapAccess get() = MapViewModel.getInstance().mapAccess

    @Before
    fun setUp() {
        AppTestSupport.freshBackend()
        activity = AppTestSupport.activityOf(AppTestSupport.startActivity())
    }


    private fun tapMap(x: Float, y: Float) {
        val window = activity.findViewById<MapWindow>(R.id.mapWindow)
        // Both events share the down time and coordinates, with the up event 30 ms later, so the
        // window gets a short press with no movement.
        val t = SystemClock.uptimeMillis()
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0))
        // Settling here keeps the assertions from running before the work started by the tap.
        AppTestSupport.settle()
    }

    private fun sheet() = BottomSheetBehavior.from(activity.findViewById<FrameLayout>(R.id.bottom_sheet))

    /** The window's pixel 8 px right of the church, inside the frame's oval. */
    private fun isRedNearChurch(): Boolean {
        // Plane X 6192000 (north) and Y 7492000 (east) converted to window pixels; `!!` fails the
        // test when the conversion gives null.
        val church = mapAccess.coordinatesPlaneToScreen(6192000.0, 7492000.0)!!
        val pixel = (activity.findViewById<MapWindow>(R.id.mapWindow).drawable as BitmapDrawable).bitmap
            .getPixel(church.xB.toInt() + 8, church.yL.toInt())
        // Red wins only by a clear margin: (200, 40, 40) gives 200 > 100, while a pale pixel such
        // as (240, 240, 230) gives 240 > 300, which is false.
        return Color.red(pixel) > Color.green(pixel) + 60
    }

    @Test
    fun aTapListsTheObjectsAroundItAndHidingTheSheetClearsTheFrame() {
        AppTestSupport.openDemoOnChurch(activity)
        // Checking before the tap shows that the red found later was drawn by the tap.
        assertFalse(isRedNearChurch())
        val church = mapAccess.coordinatesPlaneToScreen(6192000.0, 7492000.0)!!
        tapMap(church.xB.toFloat(), church.yL.toFloat())

        assertEquals(BottomSheetBehavior.STATE_HALF_EXPANDED, sheet().state)
        // Exactly one row, holding the object's name and its code text.
        assertEquals(listOf(listOf("Богоявленский собор", "CHURCH")), AppTestSupport.rowTexts(activity, R.id.seaResList))
        assertTrue(isRedNearChurch())

        sheet().state = BottomSheetBehavior.STATE_HIDDEN
        AppTestSupport.settle()
        assertFalse(isRedNearChurch())

        // A tap at (30, 30), away from the church, must leave the list empty rather than keep the
        // earlier row.
        tapMap(30f, 30f)
        assertEquals(emptyList<List<String>>(), AppTestSupport.rowTexts(activity, R.id.seaResList))
    }

    @Test
    fun anIncompleteFrameStartsNoSearch() {
        AppTestSupport.openDemoOnChurch(activity)
        // SEARCH_FRAME_Y2 is never set, so the frame has three of its four bounds.
        val args = Bundle().apply {
            putInt("SEARCH_BY_FRAME", 1)
            putDouble("SEARCH_FRAME_X1", 6199999.0)
            putDouble("SEARCH_FRAME_X2", 6180000.0)
            putDouble("SEARCH_FRAME_Y1", 7499999.0)
        }
        Navigation.findNavController(activity, R.id.nav_host_fragment_content_bottom).navigate(R.id.bottom_search_result, args)
        AppTestSupport.settle()
        assertEquals(emptyList<List<String>>(), AppTestSupport.rowTexts(activity, R.id.seaResList))
    }

    @Test
    fun searchConditionWithoutAMapIsInvalid() {
        // No map has been opened since setUp, so the condition must be invalid and give null
        // rather than an empty array.
        val condition = SearchCondition(mapAccess)
        assertFalse(condition.isValid())
        assertNull(condition.getSelectedMapObjects())
    }
}

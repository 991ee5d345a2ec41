/*
 * Drives the map screen of a started activity over the demo map. pixelAt reads the window's shown
 * bitmap at a plane point's screen position, and any colour other than the background means
 * something was painted there. The tests check the painted map and its coordinate, scale and
 * scale-bar labels, and the zoom buttons. They check that a drag shifts the picture and repaints
 * only the uncovered strip, and how pieces are placed in the window. They also check that the
 * adjust timer repaints a changed file and closes a deleted one, and that settings survive a
 * restart.
 */
package ru.jalleto.panandroid

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.jalleto.panandroid.ui.MapWindow
import ru.jalleto.panandroid.ui.fragments.MapViewTask

/** The map screen paints the open map, zooms, pans, shows its labels; settings steer the adjust timer. */
@RunWith(RobolectricTestRunner::class)
class MapViewTest {

    private lateinit var activity: MainCoordinatorActivity
    private val mapAccess get() = MapViewModel.getInstance().mapAccess
    private val background = Color.rgb(245, 245, 235)

    @Before
    fun setUp() {
        AppTestSupport.freshBackend()
        activity = AppTestSupport.activityOf(AppTestSupport.startActivity())
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** The window's pixel over a plane point of the demo map. */
    private fun pixelAt(x: Double, y: Double): Int {
        val screen = mapAccess.coordinatesPlaneToScreen(x, y)!!
        val bitmap = (activity.findViewById<MapWindow>(R.id.mapWindow).drawable as BitmapDrawable).bitmap
        return bitmap.getPixel(screen.xB.toInt(), screen.yL.toInt())
    }


    @Test
    fun paintsTheOpenMapAndItsLabels() {
        AppTestSupport.openDemoMap(activity)
        // A plane point on the river must be painted, while a point 900 units away in x shows bare
        // background.
        assertNotEquals("the river", background, pixelAt(6193400.0, 7490500.0))
        assertEquals(background, pixelAt(6192500.0, 7490500.0))
        val centre = mapAccess.coordinatesScreenToPlane(160, 235)!!
        // The coordinate label shows the plane point under the window centre, x first, each
        // rounded to whole metres.
        assertEquals("${Math.round(centre.xB)}m, ${Math.round(centre.yL)}m", text(R.id.text_coordinates))
        AppTestSupport.openDemoOnChurch(activity)
        assertNotEquals(background, pixelAt(6192000.0, 7492000.0))
        assertEquals("1 : 25000", text(R.id.text_currentScale))
        assertEquals("512.0 м в 2 см", text(R.id.text_distanceInLine))
    }

    @Test
    fun zoomButtonsHalveAndDoubleTheScale() {
        AppTestSupport.openDemoOnChurch(activity)
        val distance = text(R.id.text_distanceInLine)
        activity.findViewById<View>(R.id.bt_scale_increase).performClick()
        AppTestSupport.settle()
        // The increase button halves the scale number, 25000 to 12500. Decrease doubles it back,
        // and the labels return to their earlier text.
        assertEquals("1 : 12500", text(R.id.text_currentScale))
        assertNotEquals(distance, text(R.id.text_distanceInLine))
        assertNotEquals(background, pixelAt(6192000.0, 7492000.0))

        activity.findViewById<View>(R.id.bt_scale_decrease).performClick()
        AppTestSupport.settle()
        assertEquals("1 : 25000", text(R.id.text_currentScale))
        assertEquals(distance, text(R.id.text_distanceInLine))
        // The x coordinate must come back to within 6 units, so zooming keeps the centre in place.
        assertEquals(6192000.0, text(R.id.text_coordinates).substringBefore("m").toDouble(), 6.0)
    }

    @Test
    fun aDragShiftsThePictureAndPaintsOnlyTheNewStrip() {
        AppTestSupport.openDemoOnChurch(activity)
        val log = File(activity.cacheDir, "paint.log")
        // Logging to a cache file records the painter calls that the drag makes. It is switched
        // off again before the file is read.
        mapAccess.setDiagnosticsPath(log.path)
        val window = activity.findViewById<MapWindow>(R.id.mapWindow)
        val t = SystemClock.uptimeMillis()
        // The touch goes down, moves 60 px to the left, and lifts, all at y 200.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160f, 200f, 0))
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100f, 200f, 0))
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100f, 200f, 0))
        AppTestSupport.settle()
        mapAccess.setDiagnosticsPath(null)

        // 60 px at 160 dpi and 1:25000 are about 238 m to the east
        val east = text(R.id.text_coordinates).substringAfter(", ").removeSuffix("m").toInt()
        // Dragging the picture left raises the centre's y by the 238 from 7492000, within 6 units.
        assertEquals(7492238.0, east.toDouble(), 6.0)
        assertNotEquals(background, pixelAt(6192000.0, 7492000.0))
        val paints = log.readLines().filter { it.startsWith("jniMapPainterPaintRect") }
        // Only one paint call is made, for the strip the drag uncovered. Its seventh field matches
        // the drag's 60 px.
        assertEquals(1, paints.size)
        assertEquals("60", paints[0].split(" ")[6])
    }

    @Test
    fun piecesAndTheCentreCrossLandWhereTheyBelong() {
        AppTestSupport.openDemoOnChurch(activity)
        val window = activity.findViewById<MapWindow>(R.id.mapWindow)
        // The window is laid out at 200 by 300. After settling, a pixel 10 px below the middle
        // must be the grey of the centre cross.
        window.layout(0, 0, 200, 300)
        AppTestSupport.settle()
        fun shown() = (window.drawable as BitmapDrawable).bitmap
        assertEquals("the cross marks the new centre", Color.GRAY, shown().let { it.getPixel(it.width / 2, it.height / 2 + 10) })

        val task = AppTestSupport.field(MapViewModel.getInstance().mapTaskManager, "mapViewTask") as MapViewTask
        val piece = Bitmap.createBitmap(shown().width, shown().height, Bitmap.Config.ARGB_8888)
        piece.eraseColor(Color.BLUE)
        Canvas(piece).drawRect(5f, 0f, 10f, 10f, Paint().apply { color = Color.RED })
        val left = mapAccess.mapLeftTopPoint.x
        val top = mapAccess.mapLeftTopPoint.y
        // The rectangle starts 5 px left of the view's left edge, so only its right half is
        // inside, and that half must show the red at column 0.
        task.setMapImageToFragment(piece, Rect(left - 5, top, left + 5, top + 10), mapAccess.mapShowScale, true)
        AppTestSupport.settle()
        assertEquals("a piece cut at the left edge keeps its right part", Color.RED, shown().getPixel(0, 0))

        // The same piece, tagged with twice the current scale, must be ignored, so column 20 does
        // not turn blue.
        task.setMapImageToFragment(piece, Rect(left + 20, top, left + 30, top + 10), mapAccess.mapShowScale * 2, true)
        AppTestSupport.settle()
        assertNotEquals("a piece of an earlier scale is dropped", Color.BLUE, shown().getPixel(20, 0))
    }

    @Test
    fun adjustRepaintsAChangedMapAndClosesAGoneOne() {
        AppTestSupport.chooseMenuItem(activity, R.id.nav_settings)
        // The interval is set to 1 before leaving settings, so the adjust checks follow each other
        // quickly enough for waitFor.
        activity.findViewById<EditText>(R.id.set_adjust_interval).setText("1")
        activity.onBackPressed()
        AppTestSupport.openDemoOnChurch(activity)
        val demo = File(AppTestSupport.storageDir(), "install_maps/noginsk/noginsk.sit")
        demo.appendText("OBJECT 70 PARK Парк\nPOINT 6191500 7491500\n")
        // Besides the new park object, the file's time stamp is moved 2 s forward, so the change
        // shows in the file time as well as in its content.
        demo.setLastModified(demo.lastModified() + 2000)
        AppTestSupport.waitFor { pixelAt(6191500.0, 7491500.0) != background }

        demo.delete()
        // Deleting the file makes the map invalid. Once no map is open, the scale buttons are
        // hidden.
        AppTestSupport.waitFor { !mapAccess.isValid }
        AppTestSupport.settle()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layoutBtScale).visibility)
    }

    @Test
    fun settingsAreKeptAcrossARestart() {
        AppTestSupport.chooseMenuItem(activity, R.id.nav_settings)
        activity.findViewById<CheckBox>(R.id.set_use_adjust).performClick()
        // The settings are only typed, with no confirm step, yet they must still be there after
        // the restart.
        activity.findViewById<EditText>(R.id.set_adjust_interval).setText("42")

        AppTestSupport.freshBackend()
        activity = AppTestSupport.activityOf(AppTestSupport.startActivity())
        // The manager already reports the stored 42 before the settings screen is opened again.
        assertEquals(42, MapViewModel.getInstance().mapTaskManager.getAdjustInterval())
        AppTestSupport.chooseMenuItem(activity, R.id.nav_settings)
        assertFalse(activity.findViewById<CheckBox>(R.id.set_use_adjust).isChecked)
        assertEquals("42", activity.findViewById<EditText>(R.id.set_adjust_interval).text.toString())
    }
}

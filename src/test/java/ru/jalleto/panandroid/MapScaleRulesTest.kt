/*
 * Builds the map backend without an activity. The view model gets the application context, and the
 * map access gets a 160 dpi screen and a 320 by 470 image. A square map, 10000 plane units per
 * side at scale 25000, is written to the cache folder and opened. planeAt converts a screen point
 * to plane coordinates. The tests cover zooming about a focus point, the lowest scale, the
 * scale-bar label in three units, and how the task manager batches scale steps and holds back
 * moves.
 */
package ru.jalleto.panandroid

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.jalleto.panandroid.internals.MapAccess
import ru.jalleto.panandroid.internals.MapTaskManager
import ru.jalleto.panandroid.ui.fragments.MapViewViewModel

/** The scale and move rules of MapAccess, MapTaskManager and MapViewViewModel. */
@RunWith(RobolectricTestRunner::class)
class MapScaleRulesTest {

    private lateinit var mapAccess: MapAccess
    private lateinit var mapTaskManager: MapTaskManager

    @Before
    fun setUp() {
        AppTestSupport.freshBackend()
        val viewModel = MapViewModel.getInstance()
        viewModel.setApplicationContext(ApplicationProvider.getApplicationContext())
        mapAccess = viewModel.mapAccess
        mapTaskManager = viewModel.mapTaskManager
        mapAccess.setScreenDpi(160.0, 160.0)
        mapAccess.setNeededImageSize(320, 470)
        val map = File(ApplicationProvider.getApplicationContext<android.content.Context>().cacheDir, "square.sit").apply {
            writeText("NAME Квадрат\nSCALE 25000\nFRAME 0 0 10000 10000\n")
        }
        mapAccess.open(map.path)
    }

    private fun planeAt(x: Int, y: Int) = mapAccess.coordinatesScreenToPlane(x, y)!!

    @Test
    fun changeScaleKeepsTheFocusAndClampsToOne() {
        // 160,235 is the middle of the 320 by 470 image, so changeScale without a point must keep
        // it fixed.
        val centre = planeAt(160, 235)
        mapAccess.changeScale(0.5f)
        // A factor of 0.5 halves the scale: 25000 × 0.5 = 12500.
        assertEquals(12500L, mapAccess.mapShowScale)
        assertEquals(centre.xB, planeAt(160, 235).xB, 10.0)
        assertEquals(centre.yL, planeAt(160, 235).yL, 10.0)

        // A tiny factor would give a scale below 1, so the scale is clamped to 1.
        mapAccess.changeScale(0.000001f, 100f, 50f)
        assertEquals(1L, mapAccess.mapShowScale)
    }

    @Test
    fun setScaleInPointKeepsThePlanePointUnderTheFocus() {
        val focus = planeAt(100, 50)
        // Unlike changeScale, this takes an absolute scale, and the plane point under 100,50 must
        // move by at most 4 units.
        mapAccess.setScaleInPoint(10000, 100f, 50f)
        assertEquals(10000L, mapAccess.mapShowScale)
        assertEquals(focus.xB, planeAt(100, 50).xB, 4.0)
        assertEquals(focus.yL, planeAt(100, 50).yL, 4.0)
    }

    @Test
    fun distanceInLineUsesKilometresMetresAndCentimetres() {
        val viewModel = MapViewViewModel()
        viewModel.setupMapTask(mapTaskManager, MapTaskManager.MAP_VIEW_TASK_CONST_UUID)
        // 126 px at 160 dpi is 126 / 160 × 2.54 ≈ 2.0 cm. At scale 100000 that gives 200000 cm, so
        // "2.0 км"; at 1000 it gives "20.0 м"; at 10 it gives "20.0 см".
        viewModel.setCurrentLinearScaleWidth(126)
        val labels = listOf(100000L, 1000L, 10L).map { scale ->
            mapAccess.setScaleInPoint(scale, 0f, 0f)
            viewModel.setCurrentDistanceInLine()
            // The label is read only after the main looper has run its pending work.
            shadowOf(Looper.getMainLooper()).idle()
            viewModel.liveCurrentDistanceInLine.value
        }
        assertEquals(listOf("2.0 км в 2 см", "20.0 м в 2 см", "20.0 см в 2 см"), labels)
    }

    @Test
    fun scaleFactorsAccumulateAndMovesWaitForTheScaleEnd() {
        val leftTop = android.graphics.Point(mapAccess.mapLeftTopPoint)
        mapTaskManager.changeScale(1.1f)
        // The factors multiply, 25000 × 1.1 × 1.2 = 33000, and take effect only at changeScaleEnd.
        mapTaskManager.changeScale(1.2f)
        // A move made while a scale is pending is not applied, so the left-top point stays where
        // it was.
        mapTaskManager.onMove(10, 0)
        assertEquals(leftTop, mapAccess.mapLeftTopPoint)
        mapTaskManager.changeScaleEnd()
        assertEquals(33000L, mapAccess.mapShowScale)

        val afterScale = android.graphics.Point(mapAccess.mapLeftTopPoint)
        mapTaskManager.onMove(10, 0)
        // Once the scale has ended, a move of 10 shifts the left-top x by exactly 10.
        assertEquals(afterScale.x + 10, mapAccess.mapLeftTopPoint.x)
    }
}

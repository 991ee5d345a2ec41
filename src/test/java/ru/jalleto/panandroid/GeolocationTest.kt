/*
 * Checks the location features on the demo map through the activity's buttons and Robolectric's
 * shadow location manager. fix turns a plane point of the map into a WGS-84 fix using the map's
 * own conversion and feeds it to the manager. isMarkerAt reads the window's bitmap at that point's
 * screen position and looks for a bluish pixel. roundPoint removes the rounding noise from
 * recorded route lines. The tests cover permission handling, follow mode, a route recording with
 * its foreground service, and the cases that refuse a recording or end one.
 */
package ru.jalleto.panandroid

import android.Manifest
import android.app.Application
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.jalleto.panandroid.internals.Coordinates
import ru.jalleto.panandroid.internals.GeolocationService
import ru.jalleto.panandroid.internals.MapLayer
import ru.jalleto.panandroid.ui.MapWindow

/** GPS on and off, the position marker, follow mode and route recording with its service. */
@RunWith(RobolectricTestRunner::class)
class GeolocationTest {

    private lateinit var activity: MainCoordinatorActivity
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A getter rather than a stored value, so each use asks the singleton again.
     */
    private val mapAccess get() = MapViewModel.getInstance().mapAccess
    private val locationManager get() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    @Before
    fun setUp() {
        AppTestSupport.freshBackend()
        activity = AppTestSupport.activityOf(AppTestSupport.startActivity())
        AppTestSupport.openDemoMap(activity)
    }

    /**
     * settle runs after every click, so the UI work it triggers is finished before the next
     * assertion.
     */
    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        AppTestSupport.settle()
    }

    /** A GPS fix over a plane point of the demo map. */
    private fun fix(x: Double, y: Double) {
        // The !! fails the test when the map cannot convert the point.
        val wgs = mapAccess.coordinatesToWgs84(Coordinates(x, y, JniMapAccess.COORDINATE_TYPE_PP_PLANE))!!
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            // The converted values are treated as radians and turned into degrees; xB becomes the
            // latitude and yL the longitude.
            latitude = Math.toDegrees(wgs.xB)
            longitude = Math.toDegrees(wgs.yL)
            accuracy = 20f
        }
        // the provider takes at most one fix each 2 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // The time stamps are set after the clock has moved forward 3 s, so each fix is newer than
        // the one before and is not held back.
        location.time = System.currentTimeMillis()
        location.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        shadowOf(locationManager).simulateLocation(location)
        // The pause and the settle give the fix time to reach the app before the caller asserts.
        Thread.sleep(100)
        AppTestSupport.settle()
    }

    private fun isMarkerAt(x: Double, y: Double): Boolean {
        val screen = mapAccess.coordinatesPlaneToScreen(x, y)!!
        val pixel = (activity.findViewById<MapWindow>(R.id.mapWindow).drawable as BitmapDrawable).bitmap
            .getPixel(screen.xB.toInt(), screen.yL.toInt())
        // Only a bluish pixel counts: blue above 120 and red below 60. A light background such as
        // 245,245,235 fails on red.
        return Color.blue(pixel) > 120 && Color.red(pixel) < 60
    }

    @Test
    fun gpsShowsTheMarkerAndFollowModeCentresOnIt() {
        // Only fine location is granted here. The next test covers coarse location on its own.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        click(R.id.bt_start_location)
        // The centre button appears only after tracking has started.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bt_center_gps).visibility)
        fix(6193200.0, 7490300.0)
        assertTrue(isMarkerAt(6193200.0, 7490300.0))

        // Turns follow mode on, so the next fix moves the map under the marker.
        click(R.id.bt_center_gps)
        fix(6192000.0, 7492500.0)
        // Screen point 160,235 is taken as the centre of the window. The plane point under it must
        // lie within 5 units of the second fix.
        val centre = mapAccess.coordinatesScreenToPlane(160, 235)!!
        assertEquals(6192000.0, centre.xB, 5.0)
        assertEquals(7492500.0, centre.yL, 5.0)
        assertTrue(isMarkerAt(6192000.0, 7492500.0))
    }

    @Test
    fun oneOfFineOrCoarseIsEnoughAndNeitherAsks() {
        // With no location permission granted, the tap asks for one and tracking stays off.
        click(R.id.bt_start_location)
        assertNotNull(shadowOf(activity).lastRequestedPermission)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.bt_center_gps).visibility)

        // Coarse location alone is enough to start tracking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        click(R.id.bt_start_location)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bt_center_gps).visibility)

        // Switching the GPS provider off while tracking must show the not-active toast.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        Thread.sleep(100)
        AppTestSupport.settle()
        assertEquals(app.getString(R.string.geolocation_gps_not_active), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aRecordingWritesTheFixesIntoARouteSiteWithTheServiceRunning() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        click(R.id.bt_start_location)
        click(R.id.bt_record_route)
        // Robolectric only records a service start, so the service is built from the recorded
        // intent to inspect its foreground notification.
        val started = shadowOf(app).nextStartedService
        assertEquals(GeolocationService::class.java.name, started.component!!.className)
        val service = Robolectric.buildService(GeolocationService::class.java, started).create().get()
        // The notification text is read from the standard android.text extra.
        assertEquals(app.getString(R.string.track_recording),
            shadowOf(service).lastForegroundNotification.extras.getString("android.text"))

        fix(6193200.0, 7490300.0)
        fix(6193000.0, 7490600.0)
        // The fixes must be written straight away into one route file under saved_tracers.
        val route = File(AppTestSupport.storageDir(), "saved_tracers").listFiles()!!.single()
        assertTrue(route.name.matches(Regex("Route_\\d{8}_\\d{4}\\.sitx")))
        // The first three lines are a header and are not compared. After them come the object line
        // and one point per fix, in the order received.
        assertEquals(listOf("OBJECT 9001 TRACK Трек", "POINT 6193200.000 7490300.000", "POINT 6193000.000 7490600.000"),
            route.readLines().drop(3).map { roundPoint(it) })

        // Stopping location during a recording asks first. Confirming stops the service, hides the
        // centre button and leaves only the demo map in the list, so the route site is closed.
        click(R.id.bt_start_location)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.geolocation_need_stop_record), AppTestSupport.dialogMessage())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppTestSupport.settle()
        assertEquals(GeolocationService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.bt_center_gps).visibility)
        assertEquals(listOf("Ногинск"), mapAccess.getMapList().map { it.getLayerName() })
    }

    /** Points are written with three decimals; the fixes pass through degrees and back. */
    private fun roundPoint(line: String): String {
        if (!line.startsWith("POINT")) return line
        // Lines that are not points pass unchanged. "POINT 6193200.004 7490299.998" becomes "POINT
        // 6193200.000 7490300.000", because each coordinate is rounded to a whole number and then
        // printed with .000.
        val (x, y) = line.split(" ").drop(1).map { Math.round(it.toDouble()) }
        return "POINT $x.000 $y.000"
    }

    @Test
    fun aMissingClassifierGivesAToastAndAClosedSiteEndsTheRecording() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        click(R.id.bt_start_location)
        val rsc = File(AppTestSupport.storageDir(), "common_rsc/service.rsc")
        // The classifier's bytes are kept so the file can be restored for the second half of the
        // test.
        val saved = rsc.readBytes()
        rsc.delete()
        click(R.id.bt_record_route)
        assertEquals("Error: " + rsc.path, ShadowToast.getTextOfLatestToast())
        // With the classifier missing, the toast names its path and no service is started.
        assertNull(shadowOf(app).nextStartedService)

        rsc.writeBytes(saved)
        click(R.id.bt_record_route)
        // The recording's site is taken to be the last layer in the map list.
        val site = mapAccess.getMapList().last()
        // Closing that layer from outside must end the recording, so the next stop asks nothing.
        MapViewModel.getInstance().mapTaskManager.closeLayer(MapLayer.MAP_LAYER_TYPE_VECTOR, site.layerIdent())
        AppTestSupport.settle()
        click(R.id.bt_start_location)
        // The ?. and == true let the check pass both when no dialog was ever shown and when the
        // last one is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing == true)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.bt_center_gps).visibility)
    }
}

/*
 * Implements the map task that shows the device's GPS position, can keep the map centered on it,
 * and records the track into a newly created site. GPS is switched on and off through the shared
 * mapGeolocationProvider, with this task registered as its consumer. Each fix arrives in
 * onLocationUpdated, which recenters if asked, appends the point to the open route object and
 * requests a map update; onPostPaint then draws the accuracy circle and marker. Recording state
 * lives in the pair of site and object handles. A GeolocationViewModel, when attached, mirrors the
 * GPS, centering and recording flags.
 */
package ru.jalleto.panandroid.ui.fragments.geolocation

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.location.Location
import androidx.core.content.ContextCompat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import ru.jalleto.panandroid.JniMapAccess
import ru.jalleto.panandroid.R
import ru.jalleto.panandroid.internals.Coordinates
import ru.jalleto.panandroid.internals.GeolocationService
import ru.jalleto.panandroid.internals.MapTask
import ru.jalleto.panandroid.internals.MapTaskManager

class GeolocationTask(mapTaskManager: MapTaskManager, taskUUID: UUID) :
	MapTask(mapTaskManager, taskUUID),
	GeolocationProvider.GeolocationConsumer {

	/**
	 * Holds the result of the last startListener call, or false after deactivation. onPostPaint
	 * draws only while it is true.
	 */
	var isGpsActivated = false
	/**
	 * Last fix received. It is kept after GPS is turned off but is not drawn then.
	 */
	var location: Location? = null
	private var centerCurrentLocation = false
	private var taskViewModel: GeolocationViewModel? = null
	/**
	 * Handles of the route site and of the track object inside it. Both are set while a route is
	 * being recorded.
	 */
	private var currentSavedRouteSiteHandle: Long? = null
	private var currentSavedObjectHandle: Long? = null

	/**
	 * Resource file name, looked up under common_rsc, and the key the track object is registered
	 * with.
	 */
	private var selectedRscForRouteSite = "service.rsc"
	private var selectedObjectRscKeyForRoute = "TRACK"
	private var selectedObjectRscKeyForMarker = "MARKER"

	/**
	 * Confirmation from the dialog raised by mayCloseRecordRoute. Accepting ends recording, then
	 * turns GPS off with force so the check is not repeated. Declining leaves both running.
	 */
	private val onAlertToStopRecord = object : MapTaskManager.AlertDialogInterface {

		override fun onPositiveButtonClicked() {
			stopRecordRoute()
			deactivateGps(true)
			taskViewModel?.setGpsActivated(isGpsActivated)
		}

		override fun onNegativeButtonClicked() {}

	}

	private fun activateGps() {
		val locProvider = mapTaskManager.mapGeolocationProvider
		locProvider.setLocationConsumer(this)
		isGpsActivated = locProvider.startListener()
	}

	/**
	 * Without force, turning GPS off is refused while a route is recording, and the user is asked
	 * instead.
	 */
	private fun deactivateGps(force: Boolean) {
		if (force || mayCloseRecordRoute()) {
			val locProvider = mapTaskManager.mapGeolocationProvider
			locProvider.setLocationConsumer(null)
			locProvider.stopListener()
			isGpsActivated = false
		}
	}

	/**
	 * Returns false and shows the stop-recording dialog when both handles are set. The actual stop
	 * happens later, in onAlertToStopRecord.
	 */
	private fun mayCloseRecordRoute(): Boolean {
		if (currentSavedRouteSiteHandle != null && currentSavedObjectHandle != null) {
			mapTaskManager.showAlertDialogTwoButtons(
				R.string.geolocation_header,
				mapTaskManager.getStringResource(R.string.geolocation_need_stop_record),
				R.string.geolocation_need_stop_accept,
				R.string.geolocation_need_stop_decline,
				onAlertToStopRecord)
			return false
		} else {
			return true
		}
	}

	/**
	 * The view model gets isGpsActivated afterwards, so a refused deactivation or a failed start
	 * is reflected as it is.
	 */
	fun toggleGpsState() {
		if (isGpsActivated) {
			deactivateGps(false)
		} else {
			activateGps()
		}
		taskViewModel?.setGpsActivated(isGpsActivated)
		mapTaskManager.needUpdateMap(false)
	}

	override fun onChangeScale(scaleFactor: Float, focusX: Float, focusY: Float) {}

	override fun onMapMoveEnd() {}

	override fun onScaleChangeEnd() {}

	override fun onResize(newWidth: Int, newHeight: Int) {}

	override fun onMapClicked(x: Int, y: Int) {}

	override fun onBottomSheetClosed() {}

	/**
	 * Any manual pan turns centering off, so the map is not pulled back on the next fix.
	 */
	override fun onMove(dx: Int, dy :Int) {
		centerCurrentLocation = false
		taskViewModel?.setGpsCenter(false)
	}

	override fun onPostPaint(bitmap: Bitmap) {
		if (isGpsActivated && location != null) {
			val coordSizeX = mapAccess.getHorPixelCountInScreenMM(3.5)
			val coordSizeY = mapAccess.getVertPixelCountInScreenMM(3.5)
			// Location gives degrees while this coordinate type takes radians: 180 degrees becomes
			// PI, and 45 becomes about 0.785.
			val lat: Double = Math.PI * location!!.latitude / 180.0
			val lon: Double = Math.PI * location!!.longitude / 180.0
			val alt: Double = location!!.altitude
			val coord = Coordinates(lat, lon, alt, JniMapAccess.COORDINATE_TYPE_PP_GEOWGS84)
			val markerpoint = mapAccess.coordinatesToPicture(coord)
			if (markerpoint != null) {
				// Picture coordinates are shifted by the map's top-left point to get bitmap
				// pixels. For example, picture x 1500 with a left edge of 1000 is drawn at x 500.
				val x = markerpoint.xB.toFloat() - mapAccess.mapLeftTopPoint.x
				val y = markerpoint.yL.toFloat() - mapAccess.mapLeftTopPoint.y
				// Location.accuracy is a radius in meters. The result is its on-screen length,
				// used as the radius of the grey circle.
				val accuracy = mapAccess.convertLengthPlaneToScreen(location!!.accuracy)
				val canvas = Canvas(bitmap)
				val paint = Paint()
				paint.color = Color.GRAY
				paint.alpha = 127
				canvas.drawOval(x-accuracy, y-accuracy, x+accuracy, y+accuracy, paint)

				val drawableId = R.drawable.ic_gps_pointer_man2
				val drawable = ContextCompat.getDrawable(mapTaskManager.getApplicationContext(), drawableId)
				// The marker extends 3.5 mm each way from the fix, making a 7 mm box centered on
				// the point.
				drawable?.bounds = Rect(
					x.toInt() - coordSizeX, y.toInt() - coordSizeY,
					x.toInt() + coordSizeX, y.toInt() + coordSizeY)
				drawable?.draw(canvas)

			}
		}
	}

	override fun setupTask(): Boolean {
		return true
	}

	/**
	 * If the recording site has disappeared from the document, both handles are dropped so
	 * recording counts as stopped. Nothing is closed here.
	 */
	override fun onUpdateDocumentState() {
		if (currentSavedRouteSiteHandle != null) {
			if (mapAccess.getSiteByLayerIdent(currentSavedRouteSiteHandle!!) == null) {
				currentSavedRouteSiteHandle = null
				currentSavedObjectHandle = null
			}
		}
	}

	/**
	 * Flips centering and returns the new state. The recentering itself happens on the next fix,
	 * not immediately.
	 */
	fun changeCenterCurrentLocation(): Boolean {
		centerCurrentLocation = !centerCurrentLocation
		taskViewModel?.setGpsCenter(centerCurrentLocation)
		mapTaskManager.needUpdateMap(false)
		return centerCurrentLocation
	}

	override fun onLocationUpdated(location: Location) {
		this.location = location
		if (centerCurrentLocation) {
			val lat: Double = Math.PI * location.latitude / 180.0
			val lon: Double = Math.PI * location.longitude / 180.0
			val coord = Coordinates(lat, lon, location.altitude, JniMapAccess.COORDINATE_TYPE_PP_GEOWGS84)
			val markerpoint = mapAccess.coordinatesToPicture(coord)
			if (markerpoint != null) {
				mapAccess.setCenterPoint(markerpoint.xB.toInt(), markerpoint.yL.toInt())
			}
		}
		// The commit result of the append decides the argument passed to needUpdateMap.
		val updateMap = appendPointToRoute()
		mapTaskManager.needUpdateMap(updateMap)
	}

	override fun onProviderDisabled() {
		mapTaskManager.showToast(mapTaskManager.getStringResource(R.string.geolocation_gps_not_active), true)
	}

	/**
	 * Pushes the current flags into the newly attached view model so its observers start in sync.
	 */
	fun setViewModel(viewModel: GeolocationViewModel) {
		taskViewModel = viewModel
		viewModel.setGpsCenter(centerCurrentLocation)
		viewModel.setRecordState(currentSavedRouteSiteHandle != null)
		viewModel.setGpsActivated(isGpsActivated)
	}

	fun clearViewModel() {
		taskViewModel = null
	}

	/**
	 * From API 26, a service started this way must go through startForegroundService.
	 */
	private fun switchTrackService(needStartService: Boolean) {
		val applicationContext = mapTaskManager.getApplicationContext()
		val serviceIntent = Intent(applicationContext, GeolocationService::class.java)
		if (needStartService) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				applicationContext.startForegroundService(serviceIntent)
			} else {
				applicationContext.startService(serviceIntent)
			}
		} else {
			applicationContext.stopService(serviceIntent)
		}

	}

	fun startRecordRoute() {
		// The file name has minute precision, so two starts within the same minute produce the
		// same route file name.
		val title = "Route_" + SimpleDateFormat("yyyyMMdd_HHmm").format(Date())
		mapTaskManager.mapInternalStorage.prepareInternalDirectory("/saved_tracers")
		val routeFilename = mapTaskManager.mapInternalStorage.getStoragePath() + "/saved_tracers/" + title + ".sitx"
		val routeRscName = mapTaskManager.mapInternalStorage.getStoragePath() + "/common_rsc/" + selectedRscForRouteSite
		currentSavedRouteSiteHandle = mapAccess.createSiteAsBasicMap(
			routeFilename,
			routeRscName,
			title)
		// Both null and 0 from site creation count as failure. The toast names the resource path
		// that was used.
		if (currentSavedRouteSiteHandle == null || currentSavedRouteSiteHandle == 0L) {
			mapTaskManager.showToast("Error: " + routeRscName, true)
			currentSavedRouteSiteHandle = null
			return
		}
		currentSavedObjectHandle = mapAccess.createSiteObjectLowLevel(currentSavedRouteSiteHandle!!)
		// If the object cannot be created, the new site is closed again through stopRecordRoute.
		// That method skips the object block because the handle is null.
		if (currentSavedObjectHandle == 0L) {
			currentSavedObjectHandle = null
			stopRecordRoute()
			return
		}
		mapAccess.registerObjectLowLevel(currentSavedObjectHandle!!, selectedObjectRscKeyForRoute)
		mapTaskManager.showToast("Start record route", true)
		taskViewModel?.setRecordState(true)
		switchTrackService(true)
	}

	/**
	 * Commits and closes the track object before closing its site. The view model and the tracking
	 * service are updated only when an object handle is present.
	 */
	fun stopRecordRoute() {
		if (currentSavedRouteSiteHandle == null || currentSavedRouteSiteHandle == 0L) return
		if (currentSavedObjectHandle != null && currentSavedObjectHandle != 0L) {
			mapAccess.commitObjectLowLevel(currentSavedObjectHandle!!)
			mapAccess.closeObjectLowLevel(currentSavedObjectHandle!!)
			taskViewModel?.setRecordState(false)
			switchTrackService(false)
			currentSavedObjectHandle = null
		}
		mapAccess.closeSiteMap(currentSavedRouteSiteHandle!!)
		currentSavedRouteSiteHandle = null
	}

	/**
	 * Returns false without touching the map when there is no fix or no open recording. Otherwise
	 * it appends the current fix, in radians with altitude, to the track object and commits it.
	 */
	private fun appendPointToRoute(): Boolean {
		if (location == null) return false
		if (currentSavedRouteSiteHandle == null) return false
		val objectHandle = currentSavedObjectHandle ?: return false
		val lat: Double = Math.PI * location!!.latitude / 180.0
		val lon: Double = Math.PI * location!!.longitude / 180.0
		val alt: Double = location!!.altitude
		val coord = Coordinates(lat, lon, alt, JniMapAccess.COORDINATE_TYPE_PP_GEOWGS84)
		mapAccess.appendPointLowLevel(objectHandle, 0, coord)

		return mapAccess.commitObjectLowLevel(objectHandle)
	}

}

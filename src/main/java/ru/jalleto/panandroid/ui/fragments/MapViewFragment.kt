/*
 * Hosts the map screen. On view creation it takes the map access and task manager from the shared
 * MapViewModel instance, hands them to the MapWindow, and binds buttons and gesture callbacks to
 * MapViewViewModel, GeolocationViewModel and the task manager. Their LiveData is then observed to
 * update labels, visibility, icons and the rendered map bitmap. It also sizes and draws a
 * linear-scale ruler from the screen's horizontal DPI. On an IO coroutine it unpacks bundled zip
 * resources into internal storage when the versions saved in shared preferences differ from the
 * companion constants, and it passes the resulting paths to MapAccess.
 */
package ru.jalleto.panandroid.ui.fragments

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ru.jalleto.panandroid.R
import ru.jalleto.panandroid.MapViewModel
import ru.jalleto.panandroid.internals.MapAccess
import ru.jalleto.panandroid.internals.MapTaskManager
import ru.jalleto.panandroid.ui.MapWindow
import ru.jalleto.panandroid.ui.fragments.geolocation.GeolocationViewModel

class MapViewFragment : Fragment() {

    /**
     * Obtained from MapViewModel.getInstance() rather than a ViewModelProvider, so mapAccess and
     * mapTaskManager below come from that shared instance and not from a fragment-scoped one.
     */
    private lateinit var appViewModel: MapViewModel
    /**
     * Both are assigned at the start of onCreateView; reading either before that throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var mapTaskManager: MapTaskManager
    internal lateinit var mapAccess: MapAccess
    private lateinit var mapViewViewModel: MapViewViewModel
    private lateinit var geolocationViewModel: GeolocationViewModel
    private lateinit var textMapRepaint: TextView
    /**
     * Nullable because it is assigned from findViewById, so every use goes through a safe call and
     * is skipped if the layout lacks the view.
     */
    private var mapWindowContent: MapWindow? = null
    private lateinit var btScaleIncrease: ImageButton
    private lateinit var btScaleDecrease: ImageButton
    private lateinit var btStartGeolocation: ImageButton
    private lateinit var btCenterGPS: ImageButton
    private lateinit var btSaveRoute: ImageButton
    private lateinit var textCoordinates: TextView
    private lateinit var imageScaleLine: ImageView
    private lateinit var textScaleLine: TextView
    private lateinit var textCurrentScale: TextView
    private lateinit var textProgress: TextView
    private lateinit var barProgress: ProgressBar
    private lateinit var layoutBtScale: LinearLayout
    private lateinit var layoutCurrentCoords: LinearLayout
    private lateinit var layoutCurrentScale: LinearLayout
    private lateinit var layoutGeolocation: LinearLayout
    private lateinit var layoutProgress: LinearLayout


    /**
     * Order matters here: the view models receive the task manager before any observer is
     * attached, every observer is registered before mapTaskManager.onUpdateDocumentState(), and
     * the current LiveData values are applied again once that call returns.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.i("MapViewFR", "onCreateView")
        appViewModel = MapViewModel.getInstance()
        mapAccess = appViewModel.mapAccess
        mapTaskManager = appViewModel.mapTaskManager

        mapViewViewModel = ViewModelProvider(this).get(MapViewViewModel::class.java)
        // Both view models share one task manager but are set up with different constant UUIDs,
        // one for the map view and one for geolocation.
        mapViewViewModel.setupMapTask(appViewModel.mapTaskManager, MapTaskManager.MAP_VIEW_TASK_CONST_UUID)
        geolocationViewModel = ViewModelProvider(this).get(GeolocationViewModel::class.java)
        geolocationViewModel.setupMapTask(appViewModel.mapTaskManager, MapTaskManager.GEOLOCATION_TASK_CONST_UUID)

        val rootView = inflater.inflate(R.layout.map_view_fragment, container, false)

        if (rootView == null) {
            return null
        }

        textMapRepaint = rootView.findViewById(R.id.map_repaint_text)
        textMapRepaint.visibility = View.GONE
        // Starts hidden; a tap asks the task manager for a map update with the flag true.
        textMapRepaint.setOnClickListener { mapTaskManager.needUpdateMap(true) }

        textCoordinates = rootView.findViewById(R.id.text_coordinates)
        mapWindowContent = rootView.findViewById(R.id.mapWindow)
        mapWindowContent?.setMapAccess(mapAccess, mapTaskManager)
        mapWindowContent?.setGestureEventHandler(gestureEventHandler)
        btScaleDecrease = rootView.findViewById(R.id.bt_scale_decrease)
        btScaleIncrease = rootView.findViewById(R.id.bt_scale_increase)
        btScaleIncrease.setOnClickListener(onBtScaleIncreaseClick)
        btScaleDecrease.setOnClickListener(onBtScaleDecreaseClick)
        btStartGeolocation = rootView.findViewById(R.id.bt_start_location)
        btCenterGPS = rootView.findViewById(R.id.bt_center_gps)
        btSaveRoute = rootView.findViewById(R.id.bt_record_route)
        btStartGeolocation.setOnClickListener(onMenuBtGeolocationClicked)
        btCenterGPS.setOnClickListener(onBtGpsCenterClicked)
        btSaveRoute.setOnClickListener(onBtRecordRouteClicked)
        // Swaps only the centering button's icon; its visibility is driven separately by
        // setViewGeolocationButtons.
        geolocationViewModel.liveGpsCenter.observe(viewLifecycleOwner) { newState ->
            if (newState) {
                btCenterGPS.setImageResource(R.drawable.baseline_my_location_24)
            } else {
                btCenterGPS.setImageResource(R.drawable.baseline_my_location_inactive_24)
            }
        }
        geolocationViewModel.liveRecordRouteStarted.observe(viewLifecycleOwner) { newValue -> setBtImageRecordRoute(newValue) }
        geolocationViewModel.liveGpsActivated.observe(viewLifecycleOwner) { newValue -> setViewGeolocationButtons(newValue)}
        imageScaleLine = rootView.findViewById(R.id.image_distanceInLine)
        textScaleLine = rootView.findViewById(R.id.text_distanceInLine)
        textCurrentScale = rootView.findViewById(R.id.text_currentScale)
        // Placeholder text until liveCurrentViewScale emits, after which it is replaced with "1 :
        // <scale>".
        textCurrentScale.text = "(см)"
        textProgress = rootView.findViewById(R.id.progress_text)
        barProgress = rootView.findViewById(R.id.progress_bar)
        layoutBtScale = rootView.findViewById(R.id.layoutBtScale)
        layoutCurrentCoords = rootView.findViewById(R.id.layoutCurrentCoords)
        layoutCurrentScale = rootView.findViewById(R.id.layoutCurrentScale)
        layoutGeolocation = rootView.findViewById(R.id.gps_layout)
        layoutProgress = rootView.findViewById(R.id.progress_layout)

        val btMenu: ImageButton = rootView.findViewById(R.id.bt_show_menu)
        btMenu.setOnClickListener { mapTaskManager.showLeftMenu() }

        // The horizontal DPI feeds the ruler width below. On one specific device model, with a
        // width of 720 pixels and a reported xdpi above 300, it is replaced by a fixed value.
        var screenDpiX = resources.displayMetrics.xdpi
        val width = resources.displayMetrics.widthPixels
        if (Build.MODEL.startsWith("AYYA T1", ignoreCase = true) && width == 720 && screenDpiX > 300)
            screenDpiX = 261.257f

        // Width is dpi * 20 / 24.7. At 261.257 dpi that is about 211.5, truncated to 211 px, and
        // at 320 dpi it is about 259.1, so 259 px. The same truncated value sets the layout width,
        // the view model's scale width and the bitmap width, so all three agree.
        var desiredScaleLineWidth = screenDpiX * 20 / 24.7f
        val lp = imageScaleLine.layoutParams
        lp.width = desiredScaleLineWidth.toInt()
        mapViewViewModel.setCurrentLinearScaleWidth(desiredScaleLineWidth.toInt())
        imageScaleLine.requestLayout()
        val imageBitmapForLineScale =
            createBitmapForLinearScale(desiredScaleLineWidth.toInt())
        imageScaleLine.setImageBitmap(imageBitmapForLineScale)

        // Set synchronously, before the unpacking coroutine starts, using the app's cache
        // directory.
        mapAccess.setMapTemporaryPath(requireContext().cacheDir.absolutePath)
        val prefs = context?.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE)
        // Each flag stays true unless its key exists and holds exactly the matching constant. If
        // the context is null and prefs can't be read, all three archives are unpacked.
        var needUpdateInstallMaps = true
        var needUpdateCommonRsc = true
        var needUpdateMapPathShell = true
        if (prefs != null) {
            if (prefs.contains(VERSION_INSTALL_MAPS_KEY) && prefs.getInt(VERSION_INSTALL_MAPS_KEY, 0) == VERSION_INSTALL_MAPS)
                needUpdateInstallMaps = false
            if (prefs.contains(VERSION_COMMON_RSC_KEY)  && prefs.getInt(VERSION_COMMON_RSC_KEY, 0) == VERSION_COMMON_RSC)
                needUpdateCommonRsc = false
            if (prefs.contains(VERSION_MAP_PATH_SHELL_KEY)  && prefs.getInt(VERSION_MAP_PATH_SHELL_KEY, 0) == VERSION_MAP_PATH_SHELL)
                needUpdateMapPathShell = false
        }
        // Runs on the IO dispatcher inside the fragment's lifecycleScope. Each archive is unpacked
        // and its stream closed before its version is committed, so if unpacking throws, that
        // version is not written and the archive is unpacked again on the next creation.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                val prefs = context?.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE)
                val mapInternalStoragePath = mapTaskManager.mapInternalStorage.getStoragePath()
                if (needUpdateInstallMaps) {
                    val inputStream = requireContext().resources.openRawResource(R.raw.noginsk)
                    // Unpacked into the "/install_maps" folder under the name "noginsk". The other
                    // two archives pass null as the name.
                    mapTaskManager.mapInternalStorage.unpackZipFileToInternalStorage("/install_maps", "noginsk", inputStream)
                    inputStream.close()
                    prefs?.edit()?.putInt(VERSION_INSTALL_MAPS_KEY, VERSION_INSTALL_MAPS)?.commit()
                }
                if (needUpdateCommonRsc) {
                    val inputStream = requireContext().resources.openRawResource(R.raw.common_rsc)
                    mapTaskManager.mapInternalStorage.unpackZipFileToInternalStorage("/common_rsc", null, inputStream)
                    inputStream.close()
                    prefs?.edit()?.putInt(VERSION_COMMON_RSC_KEY, VERSION_COMMON_RSC)?.commit()
                }
                // Set on every creation, whether or not unpacking ran this time, so MapAccess
                // receives the path even when the stored version already matched.
                mapAccess.setCommonRscPath(mapInternalStoragePath + "/common_rsc")
                if (needUpdateMapPathShell) {
                    val inputStream = requireContext().resources.openRawResource(R.raw.map_path_shell_contents)
                    mapTaskManager.mapInternalStorage.unpackZipFileToInternalStorage("/map_path_shell", null, inputStream)
                    inputStream.close()
                    prefs?.edit()?.putInt(VERSION_MAP_PATH_SHELL_KEY, VERSION_MAP_PATH_SHELL)?.commit()
                }
                // Also set on every run and only after the optional unpack step, so the path is
                // handed over once the contents are in place.
                mapAccess.setMapPathShell(mapInternalStoragePath + "/map_path_shell")
            }
        }

        // Each observer is bound to viewLifecycleOwner, so it stops when the view is destroyed and
        // doesn't outlive it.
        mapViewViewModel.liveRepaintTime.observe(viewLifecycleOwner, { newTime -> textMapRepaint.text = "Repaint time: $newTime ms" })
        mapViewViewModel.liveCenterCoordinates.observe(viewLifecycleOwner, { coord -> textCoordinates.text = coord })
        mapViewViewModel.liveCurrentDistanceInLine.observe(viewLifecycleOwner, { scale -> textScaleLine.text = scale })
        mapViewViewModel.liveIsMapAvailable.observe(viewLifecycleOwner, { isMapAvailable -> switchViewElements(isMapAvailable) })
        mapViewViewModel.liveCurrentViewScale.observe(viewLifecycleOwner, { scale -> textCurrentScale.text = "1 : $scale" })
        mapViewViewModel.liveBitmapImage.observe(viewLifecycleOwner, { newBitmapImage -> setNewBitmapImage(newBitmapImage) })
        mapViewViewModel.liveProgressBarShow.observe(viewLifecycleOwner) { isShow -> layoutProgress.visibility = if (isShow) View.VISIBLE else View.GONE }
        // A resource id of 0 clears the label instead of being passed to setText(Int), which
        // expects a real string resource.
        mapViewViewModel.liveProgressBarText.observe(viewLifecycleOwner) { newTextId ->
            if (newTextId != 0) {
                textProgress.setText(newTextId)
            } else {
                textProgress.text = ""
            }
        }
        // Called after all observers are attached, so any values this update posts reach the
        // views.
        mapTaskManager.onUpdateDocumentState()

        // Applies the current values immediately during creation rather than waiting for LiveData
        // to redeliver them when the lifecycle starts. A null value leaves the views as inflated.
        mapViewViewModel.liveIsMapAvailable.value?.let { newIsMapAvailable -> switchViewElements(newIsMapAvailable) }
        geolocationViewModel.liveGpsActivated.value?.let { newGpsActivated -> setViewGeolocationButtons(newGpsActivated) }
        geolocationViewModel.liveRecordRouteStarted.value?.let { newRecordRouteStarted -> setBtImageRecordRoute(newRecordRouteStarted) }
        rootView.findViewById<ImageButton>(R.id.bt_map_list).setOnClickListener(onBtMapListClicked)

        return rootView
    }

    /**
     * A null bitmap makes the window show its default background instead of keeping a stale map
     * image.
     */
    private fun setNewBitmapImage(newImage: Bitmap?) {
        if (newImage != null) {
            mapWindowContent?.setImageBitmap(newImage)
        }
        else {
            mapWindowContent?.showDefaultBackground()
        }
    }

    /**
     * Shows or hides the scale buttons, coordinates, scale label and geolocation controls
     * together. The GPS-center and record buttons inside are further controlled by
     * setViewGeolocationButtons.
     */
    private fun switchViewElements(isMapAvailable: Boolean) {
        if (!isMapAvailable) {
            layoutBtScale.visibility = View.GONE
            layoutCurrentCoords.visibility = View.GONE
            layoutCurrentScale.visibility = View.GONE
            btStartGeolocation.visibility = View.GONE
            layoutGeolocation.visibility = View.GONE
        }
        else {
            layoutBtScale.visibility = View.VISIBLE
            layoutCurrentCoords.visibility = View.VISIBLE
            layoutCurrentScale.visibility = View.VISIBLE
            btStartGeolocation.visibility = View.VISIBLE
            layoutGeolocation.visibility = View.VISIBLE
        }
    }

    /**
     * Draws a 20-px-tall ruler with a 4-px black stroke. The baseline sits at y = 16 across the
     * full width, the end ticks run from y = 0 to 16 at x = 2 and x = width - 2, and a shorter
     * middle tick starts at height / 3 (about 6.67). For width 211 the ticks fall at x = 2, 105.5
     * and 209. The 2-px inset keeps each 4-px end stroke inside the bitmap.
     */
    private fun createBitmapForLinearScale(scaleLineWidth: Int): Bitmap {
        val outputBitmap = Bitmap.createBitmap(scaleLineWidth, 20, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(outputBitmap)
        val x1 = 0f
        val y1 = outputBitmap.height - 4
        val x2 = outputBitmap.width;
        val y2 = outputBitmap.height - 4;
        val x3 = 0 + 2
        val y3 = 0
        val x4 = 0 + 2
        val y4 = outputBitmap.height - 4
        val x5 = outputBitmap.width - 2
        val y5 = 0
        val x6 = outputBitmap.width - 2
        val y6 = outputBitmap.height - 4
        val x7 = outputBitmap.width / 2f
        val y7 = outputBitmap.height / 3f
        val x8 = outputBitmap.width / 2f
        val y8 = outputBitmap.height - 4
        val mPaint = Paint().apply {
            this.color = Color.BLACK
            this.strokeWidth = 4F
        }
        canvas.drawLine(x1.toFloat(), y1.toFloat(), x2.toFloat(), y2.toFloat(), mPaint)
        canvas.drawLine(x3.toFloat(), y3.toFloat(), x4.toFloat(), y4.toFloat(), mPaint)
        canvas.drawLine(x5.toFloat(), y5.toFloat(), x6.toFloat(), y6.toFloat(), mPaint)
        canvas.drawLine(x7.toFloat(), y7.toFloat(), x8.toFloat(), y8.toFloat(), mPaint)
        return outputBitmap
    }

    /**
     * Touch callbacks from MapWindow. Down, single tap, scroll and scale report the event as
     * handled. Fling returns false and does nothing, and show-press and long-press are ignored.
     */
    private val gestureEventHandler = object : MapWindow.OnGestureDetectorEvents {
        override fun onDown(e: MotionEvent?): Boolean {
            return true
        }
        override fun onShowPress(e: MotionEvent?) {}
        override fun onSingleTapUp(e: MotionEvent?): Boolean {
            if (e != null)
                // Tap coordinates are view pixels from the up event. A null event is ignored, but
                // the tap is still reported as handled.
                mapViewViewModel.onSingleTapUp(e.x, e.y)
            return true
        }
        override fun onLongPress(e: MotionEvent?) {}
        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent?,
            distanceX: Float,
            distanceY: Float
        ): Boolean  {
            // Scroll distances are forwarded unchanged. The start and current events are not used.
            mapViewViewModel.onScroll(distanceX, distanceY)
            return true
        }
        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent?,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            return false
        }
        override fun onScalePick(scaleFactor: Float, focusX: Float, focusY: Float): Boolean  {
            // Each intermediate pinch step is forwarded with its focus point, and onScalePickEnd
            // closes the gesture so the view model can finish the change.
            mapViewViewModel.onScaleChanged(scaleFactor, focusX, focusY)
            return true
        }
        override fun onScalePickEnd() {
            mapViewViewModel.onScaleChangeEnd()
        }
    }

    /**
     * Mimics a complete pinch: one changeScale with factor 0.5 followed at once by changeScaleEnd.
     * The decrease button does the same with factor 2.
     */
    private val onBtScaleIncreaseClick = View.OnClickListener {
        Log.i("MapViewFR", "onBtScaleIncreaseClick")
        mapTaskManager.changeScale(1f / 2f)
        mapTaskManager.changeScaleEnd()
    }

    private val onBtScaleDecreaseClick = View.OnClickListener {
        Log.i("MapViewFR", "onBtScaleDecreaseClick")
        mapTaskManager.changeScale(2f / 1f)
        mapTaskManager.changeScaleEnd()
    }

    /**
     * The GPS state is toggled only after permissions are checked and, if needed, granted.
     */
    private val onMenuBtGeolocationClicked = View.OnClickListener {
        Log.i("MapViewFR", "onMenuBtGeolocationClicked")

        checkPermissionsForGeolocation()
    }

    private var onBtGpsCenterClicked = View.OnClickListener {
        geolocationViewModel.toggleCenterCurrentLocation()
    }

    /**
     * A null state counts as not recording, so the first press starts recording.
     */
    private var onBtRecordRouteClicked = View.OnClickListener {
        if (geolocationViewModel.liveRecordRouteStarted.value == true) {
            geolocationViewModel.stopRecordRoute()
        } else {
            geolocationViewModel.startRecordRoute()
        }
    }

    /**
     * Opens the map list as a full-screen fragment through the task manager.
     */
    private val onBtMapListClicked = View.OnClickListener {
        mapTaskManager.showFullscreenFragment(R.id.bot_map_list)
    }

    /**
     * The pre-check passes if either fine or coarse location is granted. Otherwise both
     * permissions are requested together, and the result is handled by
     * requestMultiPermissionLauncher.
     */
    private fun checkPermissionsForGeolocation() {
        val applicationContext = mapTaskManager.getApplicationContext()
        val allPermitted = (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) ||
                ContextCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED

        if (!allPermitted) {
            requestMultiPermissionLauncher.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            )
        } else {
            callGeolocationWithAllowedPermissions()
        }
    }

    // ActivityResultHandler for permissions request
    private val requestMultiPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions())
    { isGranted ->
        var result = isGranted.isNotEmpty()
        // Every requested permission must be granted here, unlike the pre-check, where fine or
        // coarse alone is enough. An empty result map (a cancelled request) grants nothing.
        for (item in isGranted) {
            result = result && item.value
        }
        if (result) {
            callGeolocationWithAllowedPermissions()
        }
    }

    /**
     * Every permitted press of the geolocation button toggles the GPS state, so the same button
     * both turns it on and turns it off.
     */
    private fun callGeolocationWithAllowedPermissions() {
        geolocationViewModel.toggleGpsState()
    }

    /**
     * Shows the center and record buttons only while GPS is active, and switches the geolocation
     * button's icon to match.
     */
    private fun setViewGeolocationButtons(isShow: Boolean) {
        if (isShow) {
            btCenterGPS.visibility = View.VISIBLE
            btSaveRoute.visibility = View.VISIBLE
            btStartGeolocation.setImageResource(R.drawable.ic_geolocation_active)
        } else if (!isShow) {
            btCenterGPS.visibility = View.GONE
            btSaveRoute.visibility = View.GONE
            btStartGeolocation.setImageResource(R.drawable.ic_geolocation_inactive)
        }
    }

    /**
     * Picks the record button icon from the recording state. It is called both by the observer and
     * directly after creation.
     */
    private fun setBtImageRecordRoute(isRecordActive: Boolean) {
        if (isRecordActive) {
            btSaveRoute.setImageResource(R.drawable.ic_record_active)
        } else {
            btSaveRoute.setImageResource(R.drawable.ic_record_route_2)
        }
    }

    /**
     * The version constants are compared with the integers stored under these keys in the "prefs"
     * file. Raising a constant makes the stored value mismatch, which forces that archive to be
     * unpacked again on the next view creation.
     */
    companion object {
        const val PREFERENCE_FILE_NAME = "prefs"
        const val VERSION_COMMON_RSC_KEY = "VERSION_COMMON_RSC"
        const val VERSION_INSTALL_MAPS_KEY = "VERSION_INSTALL_MAPS"
        const val VERSION_MAP_PATH_SHELL_KEY = "VERSION_MAP_PATH_SHELL"
        const val VERSION_COMMON_RSC = 2 // Версию увеличить при изменении common_rsc
        const val VERSION_INSTALL_MAPS = 1 // Версию увеличить при изменении install_maps
        const val VERSION_MAP_PATH_SHELL = 6 // Версию увеличить при изменении map_path_shell
    }
}

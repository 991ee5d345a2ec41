/*
 * Wraps the platform LocationManager so that one consumer receives GPS fixes on a background
 * looper. A caller sets a context, and optionally a consumer, before calling startListener. That
 * call starts the background thread, checks location permission and registers mLocationCallback
 * for GPS updates. stopListener unregisters the callback and stops the thread. mLocationCallback
 * forwards each fix and provider-disabled event to whichever consumer is set at that moment, so
 * the consumer can be swapped or cleared while updates run.
 */
package ru.jalleto.panandroid.ui.fragments.geolocation

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.util.Log
import androidx.core.content.ContextCompat
import ru.jalleto.panandroid.internals.BackThread

class GeolocationProvider {

	/**
	 * Receiver of forwarded events. Both methods are called on the background looper's thread, not
	 * on the main thread.
	 */
	interface GeolocationConsumer {
		fun onLocationUpdated(location: Location)
		fun onProviderDisabled()
	}

	companion object {
		const val LOG_TAG = "GEOLOC_PROV"
	}

	private val mBackThread = BackThread()
	/**
	 * Assigned only in startListener, so stopListener must not be called before startListener has
	 * run at least once.
	 */
	private lateinit var mLocationManager: LocationManager
	private var mContext: Context? = null
	/**
	 * Throttling values passed to requestLocationUpdates, in meters and milliseconds.
	 */
	private var mMinDistanceMeters = 2.0f
	private var mMinTimeRequestMs = 2000L
	private var mLocationConsumer: GeolocationProvider.GeolocationConsumer? = null

	private val mLocationCallback = object : LocationListener {

		override fun onLocationChanged(location: Location) {
			Log.i(LOG_TAG, "Current location: lat = " + location.latitude + " lon = " + location.longitude)
			mLocationConsumer?.onLocationUpdated(location)
		}

		override fun onProviderDisabled(provider: String) {
			Log.i(LOG_TAG, "Provider disabled")
			mLocationConsumer?.onProviderDisabled()
		}

		override fun onProviderEnabled(provider: String) {
			Log.i(LOG_TAG, "Provider enabled")
		}

		@Deprecated("Deprecated in Java")
		override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
			Log.i(LOG_TAG, "Provider status changed")
		}

	}

	fun setLocationConsumer(locationConsumer: GeolocationProvider.GeolocationConsumer?) {
		mLocationConsumer = locationConsumer
	}

	fun setContext(context: Context) {
		mContext = context
	}

	/**
	 * Returns false with no side effects when no context is set. Returns false, after stopping the
	 * thread again, when neither fine nor coarse location is granted. True means GPS updates are
	 * registered on the background looper.
	 */
	fun startListener(): Boolean {
		if (mContext == null) return false
		mBackThread.startThread("GEOLOCATION")
		val backgroundLooper = mBackThread.getBackgroundLooper()
		mLocationManager = mContext!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
		// Either permission is enough: the check fails only when both are denied.
		if (ContextCompat.checkSelfPermission(mContext!!, Manifest.permission.ACCESS_FINE_LOCATION) != PERMISSION_GRANTED &&
			ContextCompat.checkSelfPermission(mContext!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PERMISSION_GRANTED) {
			Log.i(LOG_TAG, "request location not permit")
			mBackThread.stopThread()
			return false
		}

		mLocationManager.requestLocationUpdates(
			LocationManager.GPS_PROVIDER,
			mMinTimeRequestMs,
			mMinDistanceMeters,
			mLocationCallback,
			backgroundLooper)
		return true

	}

	/**
	 * Unregisters the callback first, then stops the thread whose looper received the updates.
	 */
	fun stopListener() {
		mLocationManager.removeUpdates(mLocationCallback)
		mBackThread.stopThread()
	}

}

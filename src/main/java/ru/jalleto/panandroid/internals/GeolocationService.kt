/*
 * Runs as a foreground service whose only work is posting an ongoing, low-priority notification in
 * onCreate. It accepts no binding and asks not to be recreated after the system kills it. On
 * Android 8.0 and later a notification channel is created first. On Android 10 and later the
 * foreground start also declares the location service type.
 */
package ru.jalleto.panandroid.internals

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import ru.jalleto.panandroid.R

class GeolocationService : android.app.Service() {

    companion object {
        /**
         * Notification id for startForeground, which must not be zero.
         */
        const val TRACK_SERVICE_ID = 101
        /**
         * Used as both the channel id and the channel name.
         */
        const val channelIdOrigin = "Track Service"
    }

    private fun createNotificationChannel(channelId: String, channelName: String): String {
        // Channels exist only from Android 8.0; on older versions the id is returned without
        // creating anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val chan = NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_LOW)
            chan.lightColor = Color.BLUE
            chan.enableVibration(false)
            // Private visibility hides the notification's content on a secure lock screen.
            chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            val service = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            service.createNotificationChannel(chan)
        }
        return channelId
    }

    override fun onCreate() {
        super.onCreate()
        // Before Android 8.0 the channel id given to the builder is ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            val notification =
                NotificationCompat.Builder(this, channelIdOrigin)
                    .setOngoing(true)
                    .setContentText(getString(R.string.track_recording))
                    .setSmallIcon(R.mipmap.ic_panorama_main)
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build()
            startForeground(TRACK_SERVICE_ID, notification)
        } else {
            val channelId = createNotificationChannel(channelIdOrigin, channelIdOrigin)
            val notification =
                NotificationCompat.Builder(this, channelId)
                    .setOngoing(true)
                    .setContentText(getString(R.string.track_recording))
                    .setSmallIcon(R.mipmap.ic_panorama_main)
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build()
            // The overload that takes a service type exists only from Android 10.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                startForeground(TRACK_SERVICE_ID, notification)
            } else {
                startForeground(TRACK_SERVICE_ID,
                    notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Returning null means no client can bind to this service.
     */
    override fun onBind(p0: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // After the system kills the service, it is not recreated unless new start intents are
        // pending.
        return START_NOT_STICKY
    }
}

/*
 * Owns one background HandlerThread and a Handler bound to its looper, so callers can post work
 * off the calling thread. Both getters return null until startThread runs and again after
 * stopThread. stopThread lets due messages finish, waits for the thread to end, then clears both
 * fields.
 */
package ru.jalleto.panandroid.internals

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Log

class BackThread {
    var mBackgroundThread: HandlerThread? = null
    var mBackgroundLooperHandler: Handler? = null

    fun startThread(threadName: String) {
        mBackgroundThread = HandlerThread(threadName).also {
            it.start()
            // The handler is built only after start(), because the thread's looper exists only
            // once the thread is running.
            mBackgroundLooperHandler = Handler(it.looper)
        }
        Log.i("BACKTHREAD", "start_thread $threadName")
    }

    fun stopThread() {
        Log.i("BACKTHREAD", "stop_thread ${mBackgroundThread?.name}")
        mBackgroundThread?.quitSafely()
        try {
            mBackgroundThread?.join()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } finally {
            // Cleared in finally, so the fields are reset even when join is interrupted.
            mBackgroundThread = null
            mBackgroundLooperHandler = null
        }
    }

    fun getBackgroundLooperHandler(): Handler? {
        return mBackgroundLooperHandler
    }

    fun getBackgroundLooper(): Looper? {return mBackgroundThread?.looper}

}

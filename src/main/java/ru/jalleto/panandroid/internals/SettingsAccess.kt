/*
 * Keeps two map-adjust settings in a private preferences file and pushes every change to the
 * MapTaskManager it was built with. Until readSettings has run, the setters only store the value
 * and notify the manager. After that, each assignment is also written to storage before the setter
 * returns. readSettings loads both values through the same setters, so it also replays them to the
 * manager.
 */
package ru.jalleto.panandroid.internals

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

class SettingsAccess(private val mapTaskManager: MapTaskManager) {
    companion object {
        const val SETTINGS_FILE_NAME           = "settings"
        const val KEY_GLOBAL_ADJUST_INTERVAL    = "GLOBAL_ADJUST_INTERVAL"
        const val KEY_GLOBAL_ADJUST_ENABLE      = "GLOBAL_ADJUST_ENABLE"

        const val DEFAULT_GLOBAL_ADJUST_INTERVAL    = 15
        const val DEFAULT_GLOBAL_ADJUST_ENABLE      = true
    }

    var globalAdjustInterval = DEFAULT_GLOBAL_ADJUST_INTERVAL
        set(newValue) {
            field = newValue
            savePrefs?.let {
                // commit = true writes the change before returning rather than in the background.
                it.edit(commit = true) {
                    putInt(KEY_GLOBAL_ADJUST_INTERVAL, newValue)
                }
            }
            mapTaskManager.setAdjustInterval(globalAdjustInterval)
        }
    var globalAdjustEnable = DEFAULT_GLOBAL_ADJUST_ENABLE
        set(newValue) {
            field = newValue
            savePrefs?.let {
                it.edit(commit = true) {
                    putBoolean(KEY_GLOBAL_ADJUST_ENABLE, newValue)
                }
            }
            if (globalAdjustEnable) {
                mapTaskManager.enableAdjustTask()
            }
            else {
                mapTaskManager.disableAdjustTask()
            }
        }

    private var savePrefs: SharedPreferences? = null
    private var isSettingsRead = false
    /**
     * Loads only once: after a successful read, later calls skip loading and just return true.
     */
    fun readSettings(context: Context) : Boolean {
        if (!isSettingsRead) {
            savePrefs = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE)
            savePrefs?.let {
                // Assigned through the setters, which write each loaded value straight back and
                // notify the manager; missing keys fall back to 15 and true.
                globalAdjustInterval = it.getInt(KEY_GLOBAL_ADJUST_INTERVAL, DEFAULT_GLOBAL_ADJUST_INTERVAL)
                globalAdjustEnable = it.getBoolean(KEY_GLOBAL_ADJUST_ENABLE, DEFAULT_GLOBAL_ADJUST_ENABLE)
                isSettingsRead = true
            }
        }
        return isSettingsRead
    }
}

/*
 * Timer task that adjusts global map data, then closes a layer or requests a redraw depending on
 * the result.
 */
package ru.jalleto.panandroid.internals

import java.util.TimerTask

class MapAdjustTask(val mapTaskManager: MapTaskManager) : TimerTask() {
    override fun run() {
        // 2 closes the layer, 1 requests a map redraw
        val res = mapTaskManager.adjustGlobalData()
        if (res == 2L)
            mapTaskManager.closeLayer(0, 0)
        else if (res == 1L)
            mapTaskManager.needUpdateMap(true)
        // Runs whatever the result was, even after the layer has been closed.
        mapTaskManager.planeAdjustTask()
    }
}

/*
 * Base for map actions that react to scale, size and move changes.
 */
package ru.jalleto.panandroid.internals

abstract class ActionMapTask(val mapAccess: MapAccess) {
    abstract fun onChangeScale(scaleFactor: Float)
    abstract fun onResize(newWidth: Int, newHeight: Int)
    abstract fun onMove(dx: Int, dy: Int)
}

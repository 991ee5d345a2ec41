/*
 * Base for map layers: it holds the MapAccess handle, a type code from the companion constants and
 * an identifier, plus an active flag that setLayerClosed clears.
 */
package ru.jalleto.panandroid.internals

abstract class MapLayer(protected val mapAccess: MapAccess, val layerType:Int, protected val layerIdent:Long) {

    companion object {
        const val MAP_LAYER_TYPE_VECTOR = 1
        const val MAP_LAYER_TYPE_RASTER = 2
        const val MAP_LAYER_TYPE_MATRIX = 3
        const val MAP_LAYER_TYPE_DECORATE = 4
        const val MAP_LAYER_TYPE_WMS = 5
    }

    /**
     * Starts true; nothing in this class sets it back after setLayerClosed.
     */
    protected var layerIsActive = true
    fun layerIdent() = layerIdent
    fun isLayerActive() = layerIsActive

    fun setLayerClosed() {
        layerIsActive=false
    }

    abstract fun getLayerName():String?
    abstract fun getLayerPath():String?
    abstract fun getLayerDisplayInfo():String?

}

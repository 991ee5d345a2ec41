/*
 * A named layer of type MAP_LAYER_TYPE_DECORATE that uses groupType as its identifier and reports
 * no path or display info.
 */
package ru.jalleto.panandroid.internals

// этот слой не содержит ничего
class MapLayerDecorate(mapAccess: MapAccess, private val layerName:String, groupType:Long) : MapLayer(mapAccess, MapLayer.MAP_LAYER_TYPE_DECORATE, groupType) {
    override fun getLayerName() = layerName
    override fun getLayerPath() = null
    override fun getLayerDisplayInfo() = null
}

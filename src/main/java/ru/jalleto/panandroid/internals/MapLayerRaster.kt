/*
 * Lazily fetches and caches a raster layer's full path, short path and name through mapAccess,
 * keyed by layerIdent. A getter calls mapAccess again only while its field is still null.
 */
package ru.jalleto.panandroid.internals

/**
 * Отображаемый на экране слой данных типа растр.
 * См. [MapLayer]
 */
class MapLayerRaster (mapAccess: MapAccess, rasterHandle: Long) : MapLayer(mapAccess, MapLayer.MAP_LAYER_TYPE_RASTER, rasterHandle) {

    private var layerName: String? = null
    private var layerPath: String? = null
    private var layerShortPath: String? = null

    override fun getLayerDisplayInfo(): String? {
        if (layerShortPath == null) {
            // Built from getLayerPath(), so the cached full path is reused.
            layerShortPath = mapAccess.getShortPathByFullPath(getLayerPath())
        }
        return layerShortPath
    }

    override fun getLayerPath(): String? {
        if (layerPath == null) {
            layerPath = mapAccess.getRasterName(layerIdent)
        }
        return layerPath
    }

    override fun getLayerName(): String? {
        if (layerName == null) {
            // Unlike the short path, this queries the raster name directly and does not reuse the
            // layerPath cache.
            layerName = "$layerIdent ${mapAccess.getShortPathByFullPath(mapAccess.getRasterName(layerIdent))}"
        }
        return layerName
    }

}

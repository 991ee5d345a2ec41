/*
 * Reads a WMS layer's string from mapAccess and caches it. Display info and path are both that
 * same getWmsName string, each cached in its own field. getLayerName extracts a name from the
 * path.
 */
package ru.jalleto.panandroid.internals

/**
 * Отображаемый на экране слой данных типа WMS.
 * См. [MapLayer]
 */
class MapLayerWms (mapAccess: MapAccess, wmsNumber: Long) : MapLayer(mapAccess, MapLayer.MAP_LAYER_TYPE_WMS, wmsNumber) {

    private var layerName: String? = null
    private var layerPath: String? = null
    private var layerShortPath: String? = null

    override fun getLayerDisplayInfo(): String? {
        if (layerShortPath == null) {
            layerShortPath = mapAccess.getWmsName(layerIdent)
        }
        return layerShortPath
    }

    override fun getLayerPath(): String? {
        if (layerPath == null) {
            layerPath = mapAccess.getWmsName(layerIdent)
        }
        return layerPath
    }

    override fun getLayerName(): String? {
        if (layerName == null) {
            getLayerPath()?.let {
                // A null or empty path leaves layerName null, so later calls try again.
                if (it.isNotEmpty()) {
                    var pos1 = it.indexOf(string = "Name1=")
                    if (pos1 == -1) {
                        pos1 = 0
                    } else {
                        // 6 is the length of "Name1=", which moves pos1 onto the value.
                        pos1 += 6
                    }
                    val pos2 = it.indexOf(string = "&", startIndex = pos1)
                    // For "x?Name1=roads&y=1" this gives "roads". Without "Name1=", the text from
                    // the start up to the first "&" is used, or the whole string if there is no
                    // "&".
                    layerName = it.substring(startIndex = pos1, endIndex = if (pos2 == -1) {
                        it.length
                    } else {
                        pos2
                    })
                }
            }
        }
        return layerName
    }

}

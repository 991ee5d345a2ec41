/*
 * Wraps a vector site layer whose lookups and edits reach mapAccess only while isLayerActive()
 * holds. The name and paths are cached after the first lookup made while the layer is active.
 * While the layer is inactive, the getters return whatever is cached, possibly null, getObjectById
 * returns null and appendPoint does nothing.
 */
package ru.jalleto.panandroid.internals

/**
 * Отображаемый на экране слой данных типа площадной объект.
 * См. [MapLayer]
 */
class MapLayerSite (mapAccess: MapAccess, siteHandle: Long) : MapLayer(mapAccess, MapLayer.MAP_LAYER_TYPE_VECTOR, siteHandle) {

    private var layerName: String? = null
    private var layerPath: String? = null
    private var layerShortPath: String? = null

    override fun getLayerDisplayInfo(): String? {
        // An inactive layer leaves the field null, so the lookup is retried once the layer is
        // active again.
        if (layerShortPath == null && isLayerActive()) {
            layerShortPath = mapAccess.getShortPathByFullPath(getLayerPath())
        }
        return layerShortPath
    }

    override fun getLayerPath(): String? {
        if (layerPath == null && isLayerActive()) {
            layerPath = mapAccess.getSiteFullPath(layerIdent)
        }
        return layerPath
    }

    override fun getLayerName(): String? {
        if (layerName == null && isLayerActive()) {
            layerName = mapAccess.getSiteName(layerIdent)
        }
        return layerName
    }

    fun getObjectById(
        listNumber: Long,
        objectHandle: Long
    ) : MapObject? {
        return if (isLayerActive()) {
            mapAccess.getObjectById(layerIdent, listNumber, objectHandle)
        } else {
            null
        }
    }

    /**
     * MapObject forwards here with its own listNumber and objectId, both 0 for a line still being
     * drawn.
     */
    fun appendPoint(
        listNumber: Long,
        objectId: Long,
        subjectNumber: Long,
        coordinates: Coordinates
    ) {
        if (isLayerActive()) {
            mapAccess.appendPoint(layerIdent, listNumber, objectId, subjectNumber, coordinates)
        }
    }

}

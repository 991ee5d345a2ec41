/*
 * Closes one map document through MapAccess, then refreshes the map list. An id of zero closes the
 * main map and ignores the type.
 */
package ru.jalleto.panandroid.internals

class MapCloseTask(private val closeDocumentType: Int,
                   private val closeDocumentId: Long,
                   private val mapAccess: MapAccess
) : MapRunnableTask() {
    override fun run() {
        if (closeDocumentId == 0L)
            mapAccess.closeMainMap()
        else when (closeDocumentType) {
                 MapLayer.MAP_LAYER_TYPE_VECTOR -> mapAccess.closeSiteMap(closeDocumentId)
                 MapLayer.MAP_LAYER_TYPE_RASTER -> mapAccess.closeRaster(closeDocumentId)
                 MapLayer.MAP_LAYER_TYPE_MATRIX -> mapAccess.closeMatrix(closeDocumentId)
                 MapLayer.MAP_LAYER_TYPE_WMS -> mapAccess.closeWms(closeDocumentId)
                 }
        mapAccess.updateMapList()
    }
}

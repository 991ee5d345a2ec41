package ru.jalleto.panandroid.internals

class MapCloseTask(private val closeDocumentType: Int,
                   private val closeDocumentId: Long,
                   private val mapAccess: MapAccess
) : MapRunnableTask() {
    override fun run() {
        // An id of 0 always means the main map, whatever closeDocumentType is.
        if (closeDocumentId == 0L)
            mapAccess.closeMainMap()
        else when (closeDocumentType) {
                 1 -> mapAccess.closeSiteMap(closeDocumentId)
                 2 -> mapAccess.closeRaster(closeDocumentId)
                 3 -> mapAccess.closeMatrix(closeDocumentId)
                 5 -> mapAccess.closeWms(closeDocumentId)
                 }
        mapAccess.updateMapList()
    }
}

/*
 * Lazily fetches and caches a matrix layer's full path, short path and name through mapAccess,
 * using layerIdent as the key. Each getter calls mapAccess only while its cached field is null, so
 * a null result is requested again on the next call.
 */
package ru.jalleto.panandroid.internals

/**
 * Отображаемый на экране слой данных типа матрица высот.
 * См. [MapLayer]
 */
class MapLayerMatrix (mapAccess: MapAccess, matrixNumber: Long) : MapLayer(mapAccess, MapLayer.MAP_LAYER_TYPE_MATRIX, matrixNumber) {

    private var layerName: String? = null
    private var layerPath: String? = null
    private var layerShortPath: String? = null

    override fun getLayerDisplayInfo(): String? {
        if (layerShortPath == null) {
            // Built from getLayerPath(), so the cached full path is reused instead of asking
            // mapAccess for the matrix name again.
            layerShortPath = mapAccess.getShortPathByFullPath(getLayerPath())
        }
        return layerShortPath
    }

    override fun getLayerPath(): String? {
        if (layerPath == null) {
            layerPath = mapAccess.getMatrixName(layerIdent)
        }
        return layerPath
    }

    override fun getLayerName(): String? {
        if (layerName == null) {
            // The name is the ident followed by the short path, for example "3 heights".
            layerName = "$layerIdent ${mapAccess.getShortPathByFullPath(mapAccess.getMatrixName(layerIdent))}"
        }
        return layerName
    }
}

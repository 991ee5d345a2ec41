/*
 * Declares the Kotlin side of the native jniMapAccess library: every function is a protected
 * external JNI binding, so only subclasses can call it. The companion object loads the library
 * when the class is initialised, before any binding can link. Native objects travel as Long
 * handles: map handles, site handles within a map, select contexts, painters, object handles and
 * server connection numbers, each with matching create and close or free calls. Results come back
 * as Long values, nullable strings and arrays, or objects such as MapObject, Coordinates, Point
 * and RectF. The two nested data classes carry values across the boundary.
 */
package ru.jalleto.panandroid

import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.RectF
import ru.jalleto.panandroid.internals.Coordinates
import ru.jalleto.panandroid.internals.MapAccess
import ru.jalleto.panandroid.internals.MapObject
import ru.jalleto.panandroid.internals.MapRenderTask
import ru.jalleto.panandroid.ui.fragments.storage.StorageItem

open class JniMapAccess {

    /**
     * Rectangle argument for jniSelectSeekAreaByFrame; JNI finds members by name and signature, so
     * renaming these fields breaks native access.
     */
    data class DFRAME(var X1: Double, var X2: Double, var Y1: Double, var Y2: Double)
    /**
     * Element type of the array from jniGisServerGetMapList; its constructor and field names form
     * part of the JNI contract.
     */
    data class TMCMAPLISTITEM(var Level: Int,
                              var Flags: Int,
                              var Type: Int,
                              var Size: Int,
                              var Name: String)

    /**
     * A nullable String return means native code may hand back a null reference, so callers must
     * check before use.
     */
    protected external fun jniMapAccessErrorMessage(): String?
    protected external fun jniLastMessageBoxMessage(): String?
    protected external fun jniMapErrorMessage(errorCode: Long): String?
    protected external fun jniMapLastOpenErrorMessage(): String?
    protected external fun jniMapOpenAnyData(file_path: String): Long
    /**
     * Takes an existing map handle rather than creating a new one.
     */
    protected external fun jniMapAppendAnyData(mapHandle: Long, file_path: String): Long
    protected external fun jniMapIsActive(mapHandle: Long): Long
    protected external fun jniCloseMap(mapHandle: Long): Unit
    protected external fun jniMapCloseMtr(mapHandle: Long, mtrNumber: Long): Unit
    protected external fun jniMapCloseRst(mapHandle: Long, rstNumber: Long): Unit
    protected external fun jniMapCloseSiteForMap(mapHandle: Long, siteHandle: Long): Unit
    protected external fun jniMapSetCommonRscPath(pathCommonRsc: String): Unit
    protected external fun jniMapSetPathShell(pathShell: String): Unit
    protected external fun jniMapSetTemporaryPath(tempPath: String): Unit
    protected external fun jniMapSetMaxScreenImageSize(width: Long, height: Long): Unit
    protected external fun jniMapSetScreenImageSize(width: Long, height: Long): Unit
    protected external fun jniMapSetScreenPrecisionEx(dpmHor: Double, dpmVert: Double): Unit
    /**
     * Output goes into a Bitmap that the caller owns, drawn at the left and top offsets.
     */
    protected external fun jniMapPaintToXImage(mapHandle: Long, image: Bitmap, left: Int, top: Int): Int
    protected external fun jniGetMatrixCount(mapHandle: Long): Int
    protected external fun jniGetRasterCount(mapHandle: Long): Int
    protected external fun jniGetWmsCount(mapHandle: Long): Int
    protected external fun jniGetMatrixName(mapHandle: Long, matrixNumber: Long): String?
    protected external fun jniGetRasterName(mapHandle: Long, rasterNumber: Long): String?
    protected external fun jniGetWmsName(mapHandle: Long, wmsNumber: Long): String?
    protected external fun jniCloseWms(mapHandle: Long, wmsNumber: Long): Unit
    protected external fun jniMapOpenDiagnostics(diagnosticsPath:String): Unit
    protected external fun jniMapStopDiagnostics(): Unit
    /**
     * The painter handle from this call is what resize, paint and free take as mapPainter.
     */
    protected external fun jniMapPainterCreate(width: Long, height: Long): Long
    protected external fun jniMapPainterResize(mapPainter:Long,width: Long, height: Long): Unit
    /**
     * The MapRenderTask passes a Kotlin object into native code for the whole painting call.
     */
    protected external fun jniMapPainterPaintRect(mapPainter: Long, mapHandle: Long, outImage: Bitmap, leftScreen: Long, topScreen: Long, scale: Long, width: Long, height: Long, painterCallback: MapRenderTask): Long
    protected external fun jniMapPainterFree(mapPainter: Long): Unit
    protected external fun jniMapPainterFreeControl(mapPainter: Long): Unit

    /**
     * The flags are Int rather than Boolean, matching the native signature.
     */
    protected external fun jniSelectSeekAreaByFrame(selectHandle: Long, frame: DFRAME, distance: Float, filterByOtherRules: Int, isInside: Int, onlyVisible: Int, seekAction: Int): Unit
    /**
     * Passes the MapAccess object along with the select handle; the returned array may be null.
     */
    protected external fun jniGetSelectedMapObjects(javaMapAccess: MapAccess, selectHandle: Long): Array<MapObject>?
    protected external fun jniCreateMapSelectContext(mapHandle: Long): Long
    protected external fun jniDeleteSelectContext(selectHandle: Long): Unit
    /**
     * Like jniCreateMapSelectContext, this returns a select handle that jniDeleteSelectContext
     * releases.
     */
    protected external fun jniCreateSiteSelectContext(mapHandle: Long, siteHandle: Long): Long
    protected external fun jniClearSelectContext(selectHandle: Long): Unit

    protected external fun jniGetSiteName(mapHandle: Long, siteHandle: Long): String?
    protected external fun jniGetSiteFullPath(mapHandle: Long, siteHandle: Long): String?
    protected external fun jniCreateSiteObjectLowLevel(mapHandle: Long, siteHandle: Long): Long
    /**
     * These low-level calls take the objectHandle returned by jniCreateSiteObjectLowLevel.
     */
    protected external fun jniAppendPointLowLevel(objectHandle: Long, subjectNumber: Long, coordinate: Coordinates): Long
    protected external fun jniRegisterObjectLowLevel(objectHandle: Long, objectRscKey: String): Long
    protected external fun jniCloseObjectLowLevel(objectHandle: Long): Unit
    protected external fun jniCommitObjectLowLevel(objectHandle: Long): Long

    /**
     * The returned connection number is what jniGisServerDisconnect and jniGisServerGetMapList
     * take.
     */
    protected external fun jniGisServerConnect(hostAddress: String, hostPort: Long, login: String, passwordHash: String): Long
    protected external fun jniGisServerDisconnect(connectionNumber: Long): Unit
    protected external fun jniGisServerGetMapList(connectionNumber: Long, itemType: Long): Array<TMCMAPLISTITEM>?
    protected external fun jniBuildAliasName(mapName: String, hostAddress: String, hostPort: Long): String?
    protected external fun jniGetWmsListItems(wmsListXmlPath: String, startLevel: Long): Array<StorageItem>?
    protected external fun jniConvertPoint(mapHandle: Long, pointInXB: Double, pointInYL: Double, inputProjectionType: Int, outProjectionType: Int): Coordinates?
    protected external fun jniGetMapListArray(mapHandle: Long): Array<Long>?
    protected external fun jniMapSaveMapState(mapHandle: Long, centerPoint: Point): Unit
    /**
     * Returns a nullable Point, so callers must handle a missing result.
     */
    protected external fun jniMapSetViewScale(mapHandle: Long, scalePoint: Point, newScale: Float): Point?
    protected external fun jniMapRestoreMapState(mapHandle: Long): Point?

    protected external fun jniAdjustData(mapHandle: Long): Long //Flg4Adjust
    protected external fun jniAdjustSiteData(mapHandle: Long, siteHandle: Long): Long
    /**
     * coordinatesType is an Int of the same type as the COORDINATE_TYPE_PP_* constants in the
     * companion object.
     */
    protected external fun jniMapGetTotalBorder(mapHandle: Long, coordinatesType: Int): RectF?

    protected external fun jniCreateSiteAsBasicMap(mapHandle: Long, filePath: String, rscPath: String, siteName: String): Long
    protected external fun jniUpdatePoint(mapHandle: Long, siteHandle: Long, listNumber: Long, objectId: Long, subjectNumber: Long, pointNumber: Long, coordinates: Coordinates): Unit
    protected external fun jniGetObjectById(mapHandle: Long, siteHandle: Long, listNumber: Long, objectHandle: Long): MapObject?
    protected external fun jniAppendPoint(mapHandle: Long, siteHandle: Long, listNumber: Long, objectId: Long, subjectNumber: Long, coordinates: Coordinates): Unit
    /**
     * Builds an object from a whole Coordinates array in one call; a null MapObject must be
     * handled.
     */
    protected external fun jniCreateObject(mapHandle: Long, siteHandle: Long, metricKind: Long, isTextObject: Boolean, objectRscKey: String, objectPoints: Array<Coordinates>): MapObject?
    protected external fun jniGetObjectRscImage(mapHandle: Long, siteHandle: Long, objectRscKey: String, outImage: Bitmap): Unit
    protected external fun jniMapGetShowScale(mapHandle: Long): Long
    /**
     * The coordinate kind values are not consecutive: 5 to 7 are not defined here, and WGS84 is 8.
     */
    companion object {
        const val COORDINATE_TYPE_PP_MAPOLD = 1 //Координаты xl:yl старый вариант xB:yB
        const val COORDINATE_TYPE_PP_PICTURE = 2 //Координаты x:y  - картинки
        const val COORDINATE_TYPE_PP_PLANE = 3//Координаты XM:YM -плоские(в соответствии с проекцией)
        const val COORDINATE_TYPE_PP_GEO = 4//Координаты широта долгота
        const val COORDINATE_TYPE_PP_GEOWGS84 = 8 //Координаты широта долгота WGS84
        init {
            // If the library cannot be found, loadLibrary throws UnsatisfiedLinkError, class
            // initialisation fails, and none of the bindings can be used.
            System.loadLibrary("jniMapAccess")
        }
    }
}

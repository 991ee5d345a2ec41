/*
 * Connects the map fragment to the map task machinery. Gesture and size callbacks go to the
 * MapTaskManager, and MapViewTask sends scale, coordinates, images, progress and availability back
 * through setters that write into LiveData. setupMapTask has to run first: until it does, every
 * forwarding method does nothing because the manager is null. The ViewModel registers itself with
 * the task it finds and unregisters in onCleared. postValue passes values on to the main thread,
 * so the task may call these setters from executor threads.
 */
package ru.jalleto.panandroid.ui.fragments

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.UUID
import kotlin.math.roundToInt
import ru.jalleto.panandroid.JniMapAccess
import ru.jalleto.panandroid.internals.Coordinates
import ru.jalleto.panandroid.internals.MapTaskManager

class MapViewViewModel: ViewModel() {

    // Размер полосы масштаба в пикселях
    private var currentLinearScaleWidthInPixels = 0
    /**
     * Storing the width does not refresh the ruler text; the new width is used only at the next
     * setCurrentDistanceInLine, which runs when the view scale changes.
     */
    fun setCurrentLinearScaleWidth(width: Int){
        currentLinearScaleWidthInPixels = width
    }

    private var mapTaskManager: MapTaskManager? = null
    private var mapTask: MapViewTask? = null
    fun setupMapTask(mapTaskManager: MapTaskManager, taskUUID: UUID) {
        this.mapTaskManager = mapTaskManager
        // A null search result gives a null mapTask and no link; a result of another MapTask type
        // makes the cast throw ClassCastException.
        mapTask = mapTaskManager.searchTask(taskUUID) as MapViewTask?
        mapTask?.setViewModel(this)
    }

    fun onScaleChangeEnd(){
        mapTaskManager?.changeScaleEnd()
    }

    fun onSingleTapUp(x: Float, y: Float){
        mapTaskManager?.onMapClicked(x.toInt(), y.toInt())
    }

    fun onScroll(dX: Float, dY: Float){
        mapTaskManager?.onMove(dX.toInt(), dY.toInt())
    }

    fun onSizeChanged(newW: Int, newH: Int){
        mapTaskManager?.onResize(newW, newH)
    }

    fun onScaleChanged(scaleFactor: Float, focusX: Float, focusY: Float){
        // ScaleFactor = 2.7 - in (приближаем +) ; = 0.37 - out (удаляем -)
        val sF = 1.0f / scaleFactor  // 0.37 (приближаем +) ; 2.7 (удаляем -)
        mapTaskManager?.changeScale(sF, focusX, focusY)
    }

    // Текущий масштаб
    val liveCurrentViewScale = MutableLiveData<Long>(0)
    fun setCurrentViewScale(viewScale: Long) {
        liveCurrentViewScale.postValue(viewScale)

        // The ruler text depends on the current scale, so it is rebuilt each time the scale is
        // posted.
        setCurrentDistanceInLine() // Обновляем масштабную линейку, когда меняем масштаб
    }

    val liveProgressBarShow = MutableLiveData<Boolean>(false)
    val liveProgressBarText = MutableLiveData<Int>(0)

    val liveRepaintTime = MutableLiveData<Long>(0L)

    // Изображение, отрисовываемое на канвасе
    val liveBitmapImage = MutableLiveData<Bitmap?>(null)

    fun setLinearProgressBar(progressTitleRes: Int, isShow: Boolean){
        liveProgressBarText.postValue(progressTitleRes)
        liveProgressBarShow.postValue(isShow)
    }

    fun setBitmapImage(newValue: Bitmap?){
        liveBitmapImage.postValue(newValue)
    }

    fun setRepaintTime(newValue: Long){
        liveRepaintTime.postValue(newValue)
    }

    // Текущие координаты центра карты
    // Ид системы координат, в которой показываются координаты курсора
    private var viewCoordinateType = JniMapAccess.COORDINATE_TYPE_PP_PLANE
    val liveCenterCoordinates = MutableLiveData<String>("")
    /**
     * Only the two coordinate types listed here produce text; any other type posts an empty
     * string. In WGS-84 mode, a null manager, map access or conversion result also gives an empty
     * string, and radians become degrees, so π/4 shows as 45.0000000.
     */
    fun setCurrentCoordinates(newValue: Coordinates) {
        val coorText = when (viewCoordinateType) {
            JniMapAccess.COORDINATE_TYPE_PP_PLANE->{ // Координаты на плоскости в метрах
                "${newValue.xB.roundToInt()}m, ${newValue.yL.roundToInt()}m"
            }
            JniMapAccess.COORDINATE_TYPE_PP_GEOWGS84->{ // WGS-84, переводим радианы в градусы
                val wgs84Coor = mapTaskManager?.mapAccess?.coordinatesToWgs84(newValue)
                wgs84Coor?.let { coor ->
                    val xw: Double = coor.xB * 180.0 / Math.PI
                    val yw: Double = coor.yL * 180.0 / Math.PI
                    "WGS-84: ${String.format("%.07f", xw)}^B, ${String.format("%.07f", yw)}^L"
                }?: ""
            }
            else -> ""
        }
        liveCenterCoordinates.postValue(coorText)
    }
    // Установка активности доступа к документу
    val liveIsMapAvailable = MutableLiveData<Boolean>(false)
    fun setCurrentIsMapAvailable(isMapAvailable: Boolean) {
        liveIsMapAvailable.postValue(isMapAvailable)
    }

    // Текущая позиция линейки с текстом
    val liveCurrentDistanceInLine = MutableLiveData<String>("0.0м")
    /**
     * Lengths above 1000 m are shown in km, below 1 m in cm, and anything else in m, each rounded
     * to one decimal. For example, 1234.5 m becomes 1.2345 km, ×10 gives 12.345, rounded to 12,
     * shown as "1.2 км"; 0.456 m becomes 45.6 cm. Exactly 1000 m stays in metres. When the
     * conversion returns null, nothing is posted.
     */
    fun setCurrentDistanceInLine() {
        // переменная [currentLinearScaleWidthInPixels] обновляется асинхронно
        mapTaskManager?.mapAccess?.convertLengthScreenToPlane(currentLinearScaleWidthInPixels)?.let { distanceInPlaneM ->
            val measureTitle = if (distanceInPlaneM > 1000f) {
                val distanceInPlaneKm = distanceInPlaneM / 1000f
                val roundM = (distanceInPlaneKm * 10).roundToInt()
                val result = roundM / 10f
                "$result км в 2 см"
            } else if (distanceInPlaneM < 1f) {
                val distanceInPlaneCm = distanceInPlaneM * 100f
                val roundM = (distanceInPlaneCm * 10).roundToInt()
                val result = roundM / 10f
                "$result см в 2 см"
            } else {
                val roundM = (distanceInPlaneM * 10).roundToInt()
                val result = roundM / 10f
                "$result м в 2 см"
            }
            liveCurrentDistanceInLine.postValue(measureTitle)
        }
    }

    /**
     * Unlinking stops the task from posting into a ViewModel that has been cleared.
     */
    override fun onCleared() {
        mapTask?.setViewModel(null)
        super.onCleared()
    }

}

/*
 * Holds UI state for the geolocation screen as LiveData and forwards user actions to the
 * GeolocationTask found by UUID. setupMapTask must run first; until then mapTask is null and every
 * action is ignored. The task writes back through the three setters, and onCleared detaches the
 * model from the task.
 */
package ru.jalleto.panandroid.ui.fragments.geolocation

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.UUID
import ru.jalleto.panandroid.internals.MapInternalStorage
import ru.jalleto.panandroid.internals.MapTaskManager

class GeolocationViewModel : ViewModel() {

	private var mapInternalStorage: MapInternalStorage? = null
	var mapTaskManager: MapTaskManager? = null
	var mapTask: GeolocationTask? = null
	val liveGpsActivated = MutableLiveData<Boolean>(false)
	val liveGpsCenter = MutableLiveData<Boolean>(false)
	val liveRecordRouteStarted = MutableLiveData<Boolean>(false)

	/**
	 * postValue lets the task call these setters from any thread. Observers receive the value
	 * later on the main thread, and only the last of several quick posts is delivered.
	 */
	fun setGpsActivated(newValue: Boolean) {
		liveGpsActivated.postValue(newValue)
	}

	fun setGpsCenter(newValue: Boolean) {
		liveGpsCenter.postValue(newValue)
	}

	fun setRecordState(newValue: Boolean) {
		liveRecordRouteStarted.postValue(newValue)
	}

	fun toggleCenterCurrentLocation() {
		mapTask?.changeCenterCurrentLocation()
	}

	fun toggleGpsState() {
		mapTask?.toggleGpsState()
	}

	fun startRecordRoute() {
		mapTask?.startRecordRoute()
	}

	fun stopRecordRoute() {
		mapTask?.stopRecordRoute()
	}

	fun setupMapTask(mapTaskManager: MapTaskManager, taskUUID: UUID) {
		this.mapTaskManager = mapTaskManager
		mapInternalStorage = mapTaskManager.mapInternalStorage
		// A null search result leaves mapTask null, while a task of another type makes the cast
		// throw.
		mapTask = mapTaskManager.searchTask(taskUUID) as GeolocationTask?
		mapTask?.setViewModel(this)
	}

	override fun onCleared() {
		mapTask?.clearViewModel()
		super.onCleared()
	}

}

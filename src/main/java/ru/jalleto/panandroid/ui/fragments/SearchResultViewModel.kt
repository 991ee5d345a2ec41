/*
 * Holds the list of map objects found by a frame search as LiveData for SearchResultFragment.
 * setupMapTask must come first, because it supplies the MapAccess the search needs and links the
 * view model to the SearchResultTask. newSearchByFrame runs the search through a SearchCondition
 * and passes the result to updateObjectList, which wraps each object in an ObjectListElement and
 * posts the new list.
 */
package ru.jalleto.panandroid.ui.fragments

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.UUID
import ru.jalleto.panandroid.JniMapAccess
import ru.jalleto.panandroid.internals.MapAccess
import ru.jalleto.panandroid.internals.MapObject
import ru.jalleto.panandroid.internals.MapTaskManager
import ru.jalleto.panandroid.internals.SearchCondition
import ru.jalleto.panandroid.ui.objectlist.ObjectListElement

class SearchResultViewModel : ViewModel() {
    private var mapTaskManager: MapTaskManager? = null
    private var mapAccess: MapAccess? = null
    private var mapTask: SearchResultTask? = null

        val lifeObjectList = MutableLiveData<List<ObjectListElement>>(emptyList())
    fun newSearchByFrame(newFrame: JniMapAccess.DFRAME) {
        // If setupMapTask has not run, mapAccess is null, the search is skipped, and an empty list
        // is posted.
        var newArray: Array<MapObject>? = null
        mapAccess?.let {
            val searchConds = SearchCondition(it)
            searchConds.selectByFrame(newFrame)
            newArray = searchConds.getSelectedMapObjects()
            // The objects are read before the select context is destroyed.
            searchConds.destroySelectContext()
        }
        updateObjectList(newArray)
    }

    fun updateObjectList(newArray: Array<MapObject>?) {
        val newList = mutableListOf<ObjectListElement>()
        if (newArray != null) {
            for (mapObj in newArray) {
                val newElement = ObjectListElement()
                newElement.mapObject = mapObj
                newList.add(newElement)
            }
        }
        Log.i("SearchVM", "update found ${newList.size} objects")
        // postValue can be called from any thread. The value is delivered later on the main
        // thread, and several quick posts may reach observers only as the last one.
        lifeObjectList.postValue(newList)
    }

    fun setupMapTask(mapTaskManager: MapTaskManager, taskUUID: UUID) {
        this.mapTaskManager = mapTaskManager
        this.mapAccess = mapTaskManager.mapAccess
        // A null result leaves mapTask null. A task of another type would make this cast throw.
        mapTask = mapTaskManager.searchTask(taskUUID) as SearchResultTask?
        mapTask?.setViewModel(this)
    }

    override fun onCleared() {
        // Unlinks the task from this view model before it is discarded.
        mapTask?.clearViewModel()
        super.onCleared()
    }

    fun elementExpandButtonClicked(listElement: ObjectListElement) {
    }

}

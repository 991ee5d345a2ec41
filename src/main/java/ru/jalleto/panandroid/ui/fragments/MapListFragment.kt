/*
 * Lists the open document's layers, rebuilt from MapAccess on every change. onCreateView takes the
 * task manager and MapAccess from the shared view model. onViewCreated wires the adapter and
 * buttons, finds or registers the one MapListTask, and hooks its document-change callback to
 * updateList. onDestroyView unhooks it again, and every close goes through
 * MapTaskManager.closeLayer.
 */
package ru.jalleto.panandroid.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import ru.jalleto.panandroid.MapViewModel
import ru.jalleto.panandroid.R
import ru.jalleto.panandroid.internals.MapAccess
import ru.jalleto.panandroid.internals.MapLayer
import ru.jalleto.panandroid.internals.MapLayerDecorate
import ru.jalleto.panandroid.internals.MapTaskManager

/**
 * The open layers grouped under headers: the map and its sites, rasters, matrices and WMS. A row
 * closes its layer; the buttons close everything or go to the storage and GIS server screens.
 */
class MapListFragment : Fragment() {

    private lateinit var mapTaskManager: MapTaskManager
    private lateinit var mapAccess: MapAccess
    private lateinit var mapListAdapter: MapListAdapter
    private var mapListTask: MapListTask? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val viewModel = MapViewModel.getInstance()
        mapTaskManager = viewModel.mapTaskManager
        mapAccess = viewModel.mapAccess
        return inflater.inflate(R.layout.map_list_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mapListAdapter = MapListAdapter { layer -> closeLayer(layer) }
        view.findViewById<RecyclerView>(R.id.mapListWidget).adapter = mapListAdapter
        view.findViewById<Button>(R.id.ml_bt_close_all).setOnClickListener {
            // Vector type with ident 0, the same call closeLayer makes for the main map.
            mapTaskManager.closeLayer(MapLayer.MAP_LAYER_TYPE_VECTOR, 0)
        }
        view.findViewById<Button>(R.id.ml_bt_append_map).setOnClickListener {
            mapTaskManager.showFullscreenFragment(R.id.nav_storage)
        }
        view.findViewById<Button>(R.id.ml_bt_append_portal).setOnClickListener {
            mapTaskManager.showFullscreenFragment(R.id.nav_gis_server)
        }

        // One persistent task per manager follows the document state for this screen.
        val task = mapTaskManager.searchTask(MapTaskManager.MAP_LIST_TASK_CONST_UUID) as MapListTask?
            ?: MapListTask(mapTaskManager, MapTaskManager.MAP_LIST_TASK_CONST_UUID).also { mapTaskManager.addTask(it) }
        // The task may call back on any thread; view.post runs updateList on the main thread,
        // where the adapter and getString are used.
        task.onDocumentChanged = { view.post { updateList() } }
        mapListTask = task
        updateList()
    }

    override fun onDestroyView() {
        // The task outlives the view, so the callback is cleared here; otherwise it would keep
        // posting to the destroyed view.
        mapListTask?.onDocumentChanged = null
        super.onDestroyView()
    }

    /** The main map is closed through ident 0, which closes the whole document. */
    private fun closeLayer(layer: MapLayer) {
        // Example: a layer whose ident is the main handle is closed with 0, and any other layer,
        // say ident 5, is closed with 5.
        val ident = if (mapAccess.isMainHandle(layer.layerIdent())) 0L else layer.layerIdent()
        mapTaskManager.closeLayer(layer.layerType, ident)
    }

    private fun updateList() {
        // A new list is built each time because ListAdapter ignores a submitList call with the
        // list instance it already holds.
        val rows = mutableListOf<MapLayer>()
        fun addGroup(titleRes: Int, groupType: Int, layers: List<MapLayer>?) {
            // A group with no layers, for example no rasters, gets no header row.
            if (layers.isNullOrEmpty()) return
            // The header's ident carries the group's layer type.
            rows.add(MapLayerDecorate(mapAccess, getString(titleRes), groupType.toLong()))
            rows.addAll(layers)
        }
        addGroup(R.string.map_list_maps, MapLayer.MAP_LAYER_TYPE_VECTOR, mapAccess.getMapList())
        addGroup(R.string.map_list_rasters, MapLayer.MAP_LAYER_TYPE_RASTER, mapAccess.getRasterList())
        addGroup(R.string.map_list_matrices, MapLayer.MAP_LAYER_TYPE_MATRIX, mapAccess.getMatrixList())
        addGroup(R.string.map_list_wms, MapLayer.MAP_LAYER_TYPE_WMS, mapAccess.getWmsList())
        mapListAdapter.submitList(rows)
    }
}

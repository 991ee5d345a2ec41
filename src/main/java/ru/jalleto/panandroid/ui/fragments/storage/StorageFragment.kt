/*
 * Storage screen listing local map folders and GIS server connections as one flat tree. refresh
 * rebuilds every row from the disk and the connection list, shaped by two pieces of screen state,
 * expandedFolders and serverRows; each action changes that state, the disk or the connections, and
 * then calls refresh. A file row starts MapOpenTask, a type 1 row expands or collapses, and a
 * connection root loads its server's maps. A picked zip is unpacked off the main thread and then
 * shown expanded.
 */
package ru.jalleto.panandroid.ui.fragments.storage

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ru.jalleto.panandroid.MapViewModel
import ru.jalleto.panandroid.R
import ru.jalleto.panandroid.internals.MapAccess
import ru.jalleto.panandroid.internals.MapInternalStorage
import ru.jalleto.panandroid.internals.MapOpenTask
import ru.jalleto.panandroid.internals.MapTaskManager

/**
 * The map storage as a tree: the local map folders and the GIS server connections. A file row
 * opens its document (the first one opens, later ones are appended) and goes back to the map.
 */
class StorageFragment : Fragment(), StorageAdapter.AdapterButtonsClickInterface {

    companion object {
        /** The local folders shown as roots, under the storage path. */
        val ROOT_SUBPATHS = listOf(MapInternalStorage.SUBPATH_INSTALL_MAPS, MapInternalStorage.SUBPATH_EXTERNAL_MAPS,
            MapInternalStorage.SUBPATH_SAVEDROUTES_MAPS)
        /**
         * Category code passed to getConnectionItemList for the server's map listing.
         */
        const val SERVER_MAPS_CATEGORY = 0
    }

    private lateinit var mapTaskManager: MapTaskManager
    private lateinit var mapAccess: MapAccess
    private lateinit var storageAdapter: StorageAdapter

    /** Expanded local folders, by full path. */
    private val expandedFolders = mutableSetOf<String>()
    /** Rows listed under an expanded connection, by the connection's global id. */
    private val serverRows = mutableMapOf<String, List<StorageItem>>()
    /**
     * Connection roots as of the last refresh. canExpand, canDelete and onButtonDeleteClick
     * recognise a connection row by equality with an entry here, and deletion uses its index as
     * the connection number.
     */
    private var connectionRoots = listOf<StorageItem>()

    /**
     * Registered as a property initializer, so before the fragment starts, as the Activity Result
     * API requires; the picker gives null when cancelled, and then nothing happens.
     */
    private val requestZip = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        uri?.let { importZip(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val viewModel = MapViewModel.getInstance()
        mapTaskManager = viewModel.mapTaskManager
        mapAccess = viewModel.mapAccess
        return inflater.inflate(R.layout.storage_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        storageAdapter = StorageAdapter(this)
        view.findViewById<RecyclerView>(R.id.storage_listview).adapter = storageAdapter
        view.findViewById<Button>(R.id.storage_bt_add).setOnClickListener {
            requestZip.launch(arrayOf("application/zip"))
        }
        refresh()
    }

    /** Builds the rows again from the disk, the connections and the expanded state. */
    fun refresh() {
        val rows = mutableListOf<StorageItem>()
        for (subPath in ROOT_SUBPATHS) {
            // A root whose directory cannot be prepared (null) is left out; roots sit at level 1.
            mapTaskManager.mapInternalStorage.prepareInternalDirectory(subPath)?.let { addFolder(rows, it, 1) }
        }
        connectionRoots = mapAccess.getConnectionRootItemList()
        for (root in connectionRoots) {
            rows.add(root)
            serverRows[root.folderFullName]?.let { rows.addAll(it) }
        }
        storageAdapter.submitList(rows)
    }

    private fun addFolder(rows: MutableList<StorageItem>, path: String, level: Int) {
        val name = File(path).name
        rows.add(StorageItem(name, path, name, level, 1, true))
        if (path !in expandedFolders) return
        val storage = mapTaskManager.mapInternalStorage
        // Depth first: a folder at level 1 lists its subfolders at level 2, sorted by path and
        // each followed by its own rows if expanded, and then its map files at level 2.
        for (folder in storage.findFoldersInFolder(path).sorted()) addFolder(rows, folder, level + 1)
        for (file in storage.findSupportedMapsNameInFolder(path, false).sorted()) {
            val fileName = File(file).name
            rows.add(StorageItem(fileName, file, fileName, level + 1, storage.getFileTypeForName(file), true))
        }
    }

    /**
     * A type 1 row counts as a local folder only while its path is an existing directory.
     */
    private fun isLocalFolder(item: StorageItem) = item.type == 1 && File(item.folderFullName).isDirectory

    override fun canExpand(item: StorageItem) = isLocalFolder(item) || item in connectionRoots

    /**
     * A file row is deletable only while its path is an existing file; connection roots are always
     * deletable.
     */
    override fun canDelete(item: StorageItem) = (item.type != 1 && File(item.folderFullName).isFile) || item in connectionRoots

    override fun onItemClick(item: StorageItem) {
        if (item.type == 1) {
            // Type 1 rows never open anything; a click acts like the expand button.
            if (canExpand(item)) onButtonExpandClick(item)
            return
        }
        // The open runs on the executor, and the screen closes at once without waiting for it.
        mapTaskManager.runTaskOnExecutor(MapOpenTask(mapTaskManager, item.folderFullName))
        mapTaskManager.clickBackButton()
    }

    override fun onButtonExpandClick(item: StorageItem) {
        if (item in connectionRoots) {
            toggleConnection(item)
            return
        }
        // Toggles the folder: remove returns false for a collapsed folder, which is then added.
        // Subfolders stay in the set when a parent collapses, so they come back expanded.
        if (!expandedFolders.remove(item.folderFullName)) expandedFolders.add(item.folderFullName)
        refresh()
    }

    /**
     * Lists a server's maps under its connection, asking for the password first when the
     * connection keeps none and is not connected.
     */
    private fun toggleConnection(root: StorageItem) {
        val globalId = root.folderFullName
        // A second click on an expanded connection collapses it.
        if (serverRows.remove(globalId) != null) {
            refresh()
            return
        }
        val info = mapAccess.getConnectionInfoByGlobalID(globalId) ?: return
        val categoryName = getString(R.string.storage_server_maps)
        if (info.isNeedPassword()) {
            // The typed password reaches getConnectionItemList as its md5Hash, not as plain text.
            mapTaskManager.showPasswordDialog(getString(R.string.storage_password_for, root.displayName)) { password ->
                showServerRows(globalId, mapAccess.getConnectionItemList(globalId, SERVER_MAPS_CATEGORY, categoryName,
                    root.level + 1, mapAccess.md5Hash(password)))
            }
        } else {
            showServerRows(globalId, mapAccess.getConnectionItemList(globalId, SERVER_MAPS_CATEGORY, categoryName, root.level + 1))
        }
    }

    private fun showServerRows(globalId: String, rows: List<StorageItem>?) {
        if (rows == null) return
        serverRows[globalId] = rows
        refresh()
    }

    override fun onButtonDeleteClick(item: StorageItem) {
        val connectionNumber = connectionRoots.indexOf(item)
        if (connectionNumber >= 0) {
            mapAccess.deleteConnection(connectionNumber)
            mapAccess.restoreConnectionList()
            // All cached server listings are dropped, so every connection shows collapsed after a
            // deletion.
            serverRows.clear()
        } else {
            mapTaskManager.mapInternalStorage.deleteFile(item.folderFullName)
        }
        refresh()
    }

    /** Unpacks the picked zip into external_maps, in a folder named as the zip without ".zip". */
    private fun importZip(uri: Uri) {
        val storage = mapTaskManager.mapInternalStorage
        // Null when the provider gives no name; "maps.zip" becomes "maps", and a name without the
        // suffix stays as it is.
        val name = storage.getFileNameForContentUri(uri)?.removeSuffix(".zip")
        lifecycleScope.launch {
            val unpackedTo = withContext(Dispatchers.IO) {
                storage.unpackZipUriToInternalStorage(MapInternalStorage.SUBPATH_EXTERNAL_MAPS, name, uri)
            }
            // lifecycleScope resumes on the main thread, so the state change and refresh happen
            // there. external_maps is expanded, and the unpacked folder too when unpacking
            // returned one.
            storage.prepareInternalDirectory(MapInternalStorage.SUBPATH_EXTERNAL_MAPS)?.let { expandedFolders.add(it) }
            unpackedTo?.let { expandedFolders.add(it) }
            refresh()
        }
    }
}

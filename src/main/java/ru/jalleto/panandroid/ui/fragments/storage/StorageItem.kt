package ru.jalleto.panandroid.ui.fragments.storage

/**
 * One row of the storage tree: a folder, a map file or a GIS server connection.
 * folderFullName is a full path (isFullName true) or, for a map on a GIS server, its alias.
 * type: 1 folder or connection, 2 map, 3 raster, 4 matrix, 5 project (see
 * MapInternalStorage.getFileTypeForName and MapAccess.getStorageTypeByMapFilesType).
 */
data class StorageItem(
    val displayName: String,
    val folderFullName: String,
    val internalName: String,
    val level: Int,
    val type: Int,
    val isFullName: Boolean
)

/*
 * Holds the diagnostic log folder path and publishes the names of its files as a list of items.
 * Setting the path starts a scan. updateList builds the list from scratch each time, so new or
 * deleted files appear on the next call.
 */
package ru.jalleto.panandroid.ui.fragments.diagnostics

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import java.io.File

class DiagonsticsViewModel : ViewModel(), DiagnosticsAdapter.AdapterButtonsClickInterface {

    private var diagnosticLogsPath: String? = null
    val diagnosticList = MutableLiveData<List<DiagnosticsListItem>>(emptyList())

    fun setDiagnosticLogsPath(diagnosticLogsPath: String){
        this.diagnosticLogsPath = diagnosticLogsPath
        updateList()
    }

    fun updateList() {
        val resultList = ArrayList<DiagnosticsListItem>()
        diagnosticLogsPath?.let{
            val folder = File(it)
            if(!folder.exists()) folder.mkdir()

            // list returns null when the path is not a readable directory, which leaves the list
            // empty. Files come in whatever order the file system returns them.
            val filesInFolder = folder.list()
            filesInFolder?.forEach{
                val fullFileName = folder.absolutePath + File.separator + it
                resultList.add(DiagnosticsListItem(
                    displayName = it,
                    fullPath = fullFileName,
                    isFolder = false))
            }
        }
        diagnosticList.postValue(resultList)
    }

    override fun onButtonExportClick(fullFileName: String) {
    }

    override fun onButtonDeleteClick(fullFileName: String) {
    }
}

/*
 * Turns diagnostic logging on or off and lists the log files kept in the diagnostic_logs folder
 * under the app cache directory. The checkbox sets or clears the log path on the shared MapAccess.
 * The view model scans the folder and publishes the file list, and the adapter shows it. Row
 * buttons call back into this fragment: export opens the system create-document picker and copies
 * the file to the chosen Uri, and delete asks for confirmation in a two-button dialog, then
 * removes the file and scans again. Each action keeps its file path in a field between the button
 * press and the later result.
 */
package ru.jalleto.panandroid.ui.fragments.diagnostics

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.Date

import ru.jalleto.panandroid.MapViewModel
import ru.jalleto.panandroid.R
import ru.jalleto.panandroid.internals.MapAccess
import ru.jalleto.panandroid.internals.MapTaskManager

class DiagonsticsFragment : Fragment(), DiagnosticsAdapter.AdapterButtonsClickInterface {

    private lateinit var viewModel: DiagonsticsViewModel

    private lateinit var diagnosticAdapter: DiagnosticsAdapter
    private lateinit var diagnosticRecyclerView: RecyclerView

    private var toDeleteFullFileName:String? = null

    private var exportedFilePath: String? = null
    private lateinit var mapAccess: MapAccess

    /**
     * Registered in a property initializer so it exists before the fragment starts, which the
     * Activity Result API requires. Only RESULT_OK starts a copy, so a cancelled picker writes
     * nothing.
     */
    private val requestGetContent = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            val returnUri: Uri = result.data?.data!!
            exportDiagLog(returnUri)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_diagonstics, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(this).get(DiagonsticsViewModel::class.java)
        mapAccess = MapViewModel.getInstance().mapAccess

        diagnosticAdapter = DiagnosticsAdapter(this)
        diagnosticRecyclerView = view.findViewById<RecyclerView>(R.id.diag_rec_view)
        diagnosticRecyclerView.adapter = diagnosticAdapter

        // Observing with viewLifecycleOwner stops updates once the view is destroyed, while the
        // view model itself lives on.
        viewModel.diagnosticList.observe(viewLifecycleOwner){
            diagnosticAdapter.submitList(it)
        }

        val box = view.findViewById<CheckBox>(R.id.diag_cb_activate)
        box.isChecked = mapAccess.diagnosticActive
        box.setOnCheckedChangeListener{_, isChecked ->
            if(isChecked) {
                // The pattern goes no finer than minutes, so two activations within the same
                // minute produce the same file name.
                val dateString =
                    SimpleDateFormat("yyyyMMdd_HHmm").format(Date().time)
                // This folder string must match the one given to the view model below, or new logs
                // would not show up in the list.
                val diagFolder = File(requireContext().cacheDir.absolutePath + "/diagnostic_logs")
                if(!diagFolder.exists())
                    diagFolder.mkdir()
                mapAccess.setDiagnosticsPath(
                    requireContext().cacheDir.absolutePath + "/diagnostic_logs/mapview_$dateString.log")
            }else{
                mapAccess.setDiagnosticsPath(null)
            }
        }

        viewModel.setDiagnosticLogsPath(requireContext().cacheDir.absolutePath + "/diagnostic_logs")
    }

    override fun onButtonExportClick(fullFileName: String) {
        exportedFilePath = fullFileName
        // The suggested title is the text after the last slash: "/d/m.log" gives index 2 and the
        // title "m.log". With no slash the index is -1, so the whole name is used.
        val lastSlashPos = fullFileName.lastIndexOf('/')
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply{
            type = "text/plain"
            addCategory(Intent.CATEGORY_OPENABLE)
            putExtra(Intent.EXTRA_LOCAL_ONLY, true)
            putExtra(Intent.EXTRA_TITLE, fullFileName.subSequence(lastSlashPos+1, fullFileName.length))
        }
        requestGetContent.launch(intent)
    }

    private fun exportDiagLog(outUri: Uri){
        exportedFilePath?.let{
            // Copies in 8 KB chunks until read returns -1 at the end of the stream. If
            // openOutputStream returns null, nothing is written. use closes both streams even when
            // a write throws.
            FileInputStream(File(it)).use { inputStream ->
                requireContext().contentResolver.openOutputStream(outUri)?.use{ outStream ->
                    val buffer = ByteArray(8192)
                    var bytesRead = inputStream.read(buffer)
                    while (bytesRead > 0) {
                        outStream.write(buffer, 0, bytesRead)
                        bytesRead = inputStream.read(buffer)
                    }
                }
            }
        }
    }

    override fun onButtonDeleteClick(fullFileName: String) {
        toDeleteFullFileName = fullFileName
        val i = fullFileName.lastIndexOf('/') + 1
        val questionToUser = requireContext().getString( R.string.diag_quest_delete) + " " +
                fullFileName.subSequence(i, fullFileName.length)

        MapViewModel.getInstance().mapTaskManager.showAlertDialogTwoButtons(
            R.string.left_menu_diagnostic,
            questionToUser,
            R.string.diag_button_delete,
            R.string.diag_button_cancel,
            callbackAlert
        )
    }

    private val callbackAlert = object: MapTaskManager.AlertDialogInterface {
        override fun onPositiveButtonClicked() {
            toDeleteFullFileName?.let {
                File(it).delete()
                // Scanning again rebuilds the list from disk, so the rows match what is actually
                // left after the delete.
                viewModel.updateList()
            }
        }
        override fun onNegativeButtonClicked() {
            toDeleteFullFileName = null
        }
    }

}

/*
 * Form screen for adding a GIS server connection. It takes the MapTaskManager and MapAccess from
 * the shared MapViewModel, binds the form fields, and keeps the port field within 0 to 65535 as
 * the user types. On connect it hashes the password, builds a GisServerConnectInfo and
 * test-connects. It stores the connection only if the test succeeds and shows an alert otherwise,
 * then always navigates back.
 */
package ru.jalleto.panandroid.ui.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText

import androidx.fragment.app.Fragment

import ru.jalleto.panandroid.MapViewModel
import ru.jalleto.panandroid.R
import ru.jalleto.panandroid.internals.GisServerConnectInfo
import ru.jalleto.panandroid.internals.MapAccess
import ru.jalleto.panandroid.internals.MapTaskManager

class GisServerFragment : Fragment() {
    private lateinit var appViewModel: MapViewModel
    private lateinit var mapTaskManager: MapTaskManager
    private lateinit var mapAccess: MapAccess
    private lateinit var edtDisplayName: EditText
    private lateinit var edtHostAddress: EditText
    private lateinit var edtHostPort: EditText
    private lateinit var edtLogin: EditText
    private lateinit var edtPassword: EditText
    private lateinit var chkSavePassword: CheckBox
    private lateinit var btConnect: Button
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Taken before inflation so the click handler can use them once the view exists.
        appViewModel = MapViewModel.getInstance()
        mapTaskManager = appViewModel.mapTaskManager
        mapAccess = appViewModel.mapAccess
        return inflater.inflate(R.layout.fragment_gis_server, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        edtDisplayName = view.findViewById(R.id.gis_text_display_name)
        edtHostAddress = view.findViewById(R.id.gis_text_host_address)
        edtHostPort = view.findViewById(R.id.gis_text_host_port)
        // The watcher is a property initialized at construction, so it already exists here even
        // though it is declared lower in the class.
        edtHostPort.addTextChangedListener(portChangeWatcher)
        edtLogin = view.findViewById(R.id.gis_text_login)
        edtPassword = view.findViewById(R.id.gis_text_password)
        chkSavePassword = view.findViewById(R.id.gis_chk_save_password)
        btConnect = view.findViewById(R.id.gis_but_add_connection)
        btConnect.setOnClickListener(onBtConnectClicked)
    }

    /**
     * Built at construction but reads the lateinit fields only on click, after onViewCreated has
     * bound them.
     */
    private val onBtConnectClicked = View.OnClickListener {
        Log.i("GISSERV_FR", "onBtConnectClicked")
        val displayName = edtDisplayName.text.toString()
        val ipAddress = edtHostAddress.text.toString()
        val port = edtHostPort.text.toString().toLong()
        val login = edtLogin.text.toString()
        // The info object and the connection test both get this hash, never the typed text.
        val passwordHash = mapAccess.md5Hash(edtPassword.text.toString())
        val mustSavePass = chkSavePassword.isChecked
        val gisConnectInfo = GisServerConnectInfo(0, displayName, ipAddress, port, login, passwordHash, mustSavePass, 0L)
        if (mapAccess.tryConnection(gisConnectInfo, gisConnectInfo.password)) {
            mapAccess.appendConnection(gisConnectInfo)
        }
        else {
            var msg = gisConnectInfo.displayName + ": " + mapTaskManager.getStringResource(R.string.gis_connection_error)
            mapTaskManager.showAlertDialogOneButton(R.string.gis_but_new_connection, msg, R.string.str_alert_btok)
        }
        // Runs on both paths, so the form closes whether or not the connection was added.
        mapTaskManager.clickBackButton()
    }

    private val minimumPortValue = 0
    private val maximumPortValue = 65535

    private val portChangeWatcher = object : TextWatcher {
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        // Clamps the typed value: "70000" becomes 65535, "-5" becomes 0, and "080" becomes "80"
        // because the text no longer matches the number's own string form.
        override fun afterTextChanged(p0: Editable?) {
            val currentValue = p0.toString()
            try {
                var newValue = currentValue.toLong()
                if (newValue < minimumPortValue) {
                    newValue = minimumPortValue.toLong()
                }
                else if (newValue > maximumPortValue) {
                    newValue = maximumPortValue.toLong()
                }
                // Setting text fires this watcher again; on that pass the text equals the number,
                // so the rewrite stops after one round.
                if (currentValue != newValue.toString()) {
                    edtHostPort.setText(newValue.toString())
                    // Puts the cursor after the last digit so typing continues at the end.
                    edtHostPort.setSelection(edtHostPort.text.length)
                }
            }
            catch (e: NumberFormatException) {
                // Any text that is not a whole number, including an emptied field, is replaced by
                // "0".
                edtHostPort.setText(minimumPortValue.toString())
                edtHostPort.setSelection(edtHostPort.text.length)
            }
        }
    }
}

/*
 * Binds a checkbox and a text field to SettingsAccess: both show the stored values when the view
 * is created, and each change is written back at once, with no save step.
 */
package ru.jalleto.panandroid.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText

import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment

import ru.jalleto.panandroid.MapViewModel
import ru.jalleto.panandroid.R
import ru.jalleto.panandroid.internals.SettingsAccess

/**
 * Data adjustment on or off and its interval in seconds, kept by SettingsAccess. Only a whole
 * number above zero is taken as the interval.
 */
class SettingsFragment : Fragment() {

    private lateinit var settingsAccess: SettingsAccess

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        settingsAccess = MapViewModel.getInstance().mapTaskManager.settingsAccess
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val useAdjust = view.findViewById<CheckBox>(R.id.set_use_adjust)
        // The stored value is set before the listener is added, so loading it does not write it
        // back.
        useAdjust.isChecked = settingsAccess.globalAdjustEnable
        useAdjust.setOnCheckedChangeListener { _, isChecked -> settingsAccess.globalAdjustEnable = isChecked }

        val adjustInterval = view.findViewById<EditText>(R.id.set_adjust_interval)
        adjustInterval.setText(settingsAccess.globalAdjustInterval.toString())
        // Example: "30" stores 30, while "0", "-5", "" or "abc" store nothing, so the last valid
        // interval stays in place while the field shows the typed text.
        adjustInterval.doAfterTextChanged { text ->
            text.toString().toIntOrNull()?.takeIf { it > 0 }?.let { settingsAccess.globalAdjustInterval = it }
        }
    }
}

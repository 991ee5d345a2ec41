/*
 * Shows a dialog with a prompt label, an input field and an OK button, and hands the typed text to
 * the caller's callback. The prompt and callback come in through the constructor. On OK the text
 * is passed on and the dialog closes.
 */
package ru.jalleto.panandroid.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import ru.jalleto.panandroid.R

class PasswordFragment(passwordQuest: String, callback: (String) -> Unit,): DialogFragment() {

    /**
     * The system recreates the dialog with this constructor. The caller's callback is gone then,
     * so the recreated dialog closes itself in onCreate.
     */
    constructor() : this("", {})

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    /**
     * The lambda captures the constructor parameter callback directly. It reads the field text at
     * click time, so an empty field yields an empty string.
     */
    private val onOkClicked = View.OnClickListener { v: View? ->
        callback.invoke(editPassword.text.toString())
        this.dismiss()
    }

    private lateinit var btOk: Button
    private lateinit var editPassword: EditText
    private val passwordQuest = passwordQuest

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_password, container, false)
    }

    /**
     * The lateinit views are assigned only here. The click listener is attached last, so a click
     * can never reach the listener before editPassword is set.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btOk = view.findViewById(R.id.pwd_but_ok)
        editPassword = view.findViewById(R.id.pwd_edit_password)
        val tvPasswordQuest: TextView = view.findViewById<TextView>(R.id.pwd_label)
        tvPasswordQuest.text = passwordQuest
        btOk.setOnClickListener(onOkClicked)
    }
}

package ru.jalleto.panandroid.ui.fragments.diagnostics

/**
 * One file in the diagnostic logs folder. Equality compares all three fields.
 */
data class DiagnosticsListItem(
    val displayName: String,
    val fullPath: String,
    val isFolder: Boolean
)

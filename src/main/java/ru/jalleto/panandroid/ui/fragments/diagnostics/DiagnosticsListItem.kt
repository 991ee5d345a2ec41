package ru.jalleto.panandroid.ui.fragments.diagnostics

/**
 * One file in the diagnostic logs folder. Equality compares all three fields.
 */
data class DiagnosticsListItem(
    val displayName: String,
    val fullPath: String,
    val isFolder: Boolean
)

/**
 * A row stands for the same file while its full path is the same.
 */
class DiagnosticsListItemDiffCallback : androidx.recyclerview.widget.DiffUtil.ItemCallback<DiagnosticsListItem>() {
    override fun areItemsTheSame(oldItem: DiagnosticsListItem, newItem: DiagnosticsListItem) = oldItem.fullPath == newItem.fullPath
    override fun areContentsTheSame(oldItem: DiagnosticsListItem, newItem: DiagnosticsListItem) = oldItem == newItem
}

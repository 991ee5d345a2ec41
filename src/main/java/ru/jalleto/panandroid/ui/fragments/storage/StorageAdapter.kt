/*
 * Shows the storage tree as a flat list of StorageItem rows, with depth given by start padding.
 * bind fills the text and icon and asks the callback whether to show the expand and delete
 * buttons. Each holder keeps the item last bound, and its three listeners, created once, pass that
 * item to the callback on a row, expand or delete click. Rows are matched by folderFullName and
 * compared by data-class equality.
 */
package ru.jalleto.panandroid.ui.fragments.storage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import ru.jalleto.panandroid.R

/**
 * Lists the storage tree, each row indented by its level. The callback decides which rows can be
 * expanded or deleted and receives the bound item on a click.
 */
class StorageAdapter(
    private val btClickCallback: AdapterButtonsClickInterface
) : ListAdapter<StorageItem, StorageAdapter.StorageListViewHolder>(StorageItemDiffCallback()) {

    class StorageListViewHolder(
        itemView: View,
        private val btClickCallback: AdapterButtonsClickInterface
    ) : RecyclerView.ViewHolder(itemView) {

        private val layoutRow = itemView.findViewById<LinearLayout>(R.id.str_le_horlayout)
        private val textMain = itemView.findViewById<TextView>(R.id.str_le_main_text)
        private val btExpand = itemView.findViewById<ImageButton>(R.id.str_le_button_expand2)
        private val btDelete = itemView.findViewById<ImageButton>(R.id.str_le_button_delete)
        private val itemImage = itemView.findViewById<ImageView>(R.id.str_le_image)

        /**
         * Replaced on each bind of a recycled holder; the listeners read it at click time.
         */
        private var savedItem: StorageItem? = null

        fun bind(item: StorageItem) {
            savedItem = item
            textMain.text = item.displayName
            // The indent is 16 dp per level: level 2 on a density of 2.0 gives 16 * 2 * 2 = 64 px,
            // and level 0 gives none. Relative start padding indents from the right in
            // right-to-left layouts, and the other paddings stay as they are.
            val indent = (16 * item.level * itemView.resources.displayMetrics.density).toInt()
            layoutRow.setPaddingRelative(indent, layoutRow.paddingTop, layoutRow.paddingEnd, layoutRow.paddingBottom)
            layoutRow.setOnClickListener(onRowClicked)
            itemImage.setImageResource(R.drawable.ic_file)
            // Type 1 rows (folders and connections) hide the icon with INVISIBLE, which keeps its
            // space so their text lines up with file rows.
            itemImage.visibility = if (item.type == 1) View.INVISIBLE else View.VISIBLE
            // Asked on every bind, since the answers depend on the file system and the fragment's
            // state at that moment.
            btExpand.visibility = if (btClickCallback.canExpand(item)) View.VISIBLE else View.GONE
            btExpand.setOnClickListener(onBtExpandClicked)
            btDelete.visibility = if (btClickCallback.canDelete(item)) View.VISIBLE else View.GONE
            btDelete.setOnClickListener(onBtDeleteClicked)
        }

        private val onRowClicked = View.OnClickListener { savedItem?.let { btClickCallback.onItemClick(it) } }
        private val onBtExpandClicked = View.OnClickListener { savedItem?.let { btClickCallback.onButtonExpandClick(it) } }
        private val onBtDeleteClicked = View.OnClickListener { savedItem?.let { btClickCallback.onButtonDeleteClick(it) } }
    }

    interface AdapterButtonsClickInterface {
        fun canExpand(item: StorageItem): Boolean
        fun canDelete(item: StorageItem): Boolean
        fun onItemClick(item: StorageItem)
        fun onButtonExpandClick(item: StorageItem)
        fun onButtonDeleteClick(item: StorageItem)
    }

    class StorageItemDiffCallback : DiffUtil.ItemCallback<StorageItem>() {
        /**
         * A refreshed row with the same path keeps its place; a change in any other field, such as
         * level or type, makes the contents differ and rebinds the row.
         */
        override fun areItemsTheSame(oldItem: StorageItem, newItem: StorageItem) = oldItem.folderFullName == newItem.folderFullName
        override fun areContentsTheSame(oldItem: StorageItem, newItem: StorageItem) = oldItem == newItem
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StorageListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.storage_list_element, parent, false)
        return StorageListViewHolder(view, btClickCallback)
    }

    override fun onBindViewHolder(holder: StorageListViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}

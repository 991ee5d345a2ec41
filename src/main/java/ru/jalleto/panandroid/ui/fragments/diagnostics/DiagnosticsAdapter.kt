/*
 * Shows diagnostic log files as rows in a RecyclerView, each with an export button and a delete
 * button. The ListAdapter compares each submitted list using DiagnosticsListItemDiffCallback, so
 * only rows that changed are bound again. Each view holder remembers the last item bound to it.
 * Its button listeners pass that item's full path to the callback interface given to the adapter,
 * and the callback decides what export and delete do.
 */
package ru.jalleto.panandroid.ui.fragments.diagnostics

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import ru.jalleto.panandroid.R

class DiagnosticsAdapter(
    private val btClickCallback: AdapterButtonsClickInterface
) : ListAdapter<DiagnosticsListItem, DiagnosticsAdapter.DiagnosticsListViewHolder>(
    DiagnosticsListItemDiffCallback()) {

    class DiagnosticsListViewHolder(
        itemView: View,
        private val btClickCallback:AdapterButtonsClickInterface
    ):RecyclerView.ViewHolder(itemView) {

        private val textMain = itemView.findViewById<TextView>(R.id.diag_le_main_text)
        private val btExport = itemView.findViewById<ImageButton>(R.id.diag_le_button_export)
        private val btDelete = itemView.findViewById<ImageButton>(R.id.diag_le_button_delete)
        private val itemImage = itemView.findViewById<ImageView>(R.id.diag_le_image)
        private val viewDivider = itemView.findViewById<View>(R.id.diag_le_divider)

        /**
         * Holds the last item passed to bind, and stays null until the first bind; while it is
         * null the buttons do nothing. The listeners read it at click time, so a recycled holder
         * reports the item it currently shows.
         */
        private var savedItem:DiagnosticsListItem? = null

        /**
         * Every view property is set here, not only the ones that differ, because a recycled
         * holder can still carry values from an earlier row.
         */
        fun bind(item: DiagnosticsListItem){
            btExport.visibility = View.VISIBLE
            btExport.setOnClickListener(onBtExportClicked)
            btExport.setImageResource(R.drawable.ic_export2)
            btDelete.visibility = View.VISIBLE
            btDelete.setOnClickListener(onBtDeleteClicked)

            textMain.text = item.displayName
            itemImage.setImageResource(R.drawable.ic_file)
            viewDivider.visibility = View.GONE

            savedItem = item
        }

        /**
         * Property initializers run when the holder is constructed, so both listeners already
         * exist by the time bind attaches them.
         */
        private val onBtDeleteClicked = View.OnClickListener {
            savedItem?.run {
                btClickCallback.onButtonDeleteClick(this.fullPath)
            }
        }

        private val onBtExportClicked = View.OnClickListener {
            savedItem?.run {
                btClickCallback.onButtonExportClick(this.fullPath)
            }
        }

    }


    interface AdapterButtonsClickInterface {
        fun onButtonExportClick(fullFileName: String)
        fun onButtonDeleteClick(fullFileName: String)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiagnosticsListViewHolder {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        val view  = LayoutInflater.from(parent.context).inflate(R.layout.diagnostic_list_element, parent, false)
        return DiagnosticsListViewHolder(view, btClickCallback)
    }

    override fun onBindViewHolder(holder: DiagnosticsListViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

}

/*
 * Lists found map objects, showing the objectRscName and objectRscKey of each element's mapObject.
 * Each holder keeps the element last bound, and its expand listener, created once, passes that
 * element to onExpandClicked. The diff matches rows by element identity and compares contents by
 * mapObject identity.
 */
package ru.jalleto.panandroid.ui.objectlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import ru.jalleto.panandroid.R

/**
 * Lists the found map objects: the name and the key of each. The expand button passes the bound
 * element to onExpandClicked.
 */
class ObjectListAdapter(
    private val onExpandClicked: (ObjectListElement) -> Unit
) : ListAdapter<ObjectListElement, ObjectListAdapter.ObjectListViewHolder>(ObjectListElementDiffCallback()) {

    class ObjectListViewHolder(
        itemView: View,
        private val onExpandClicked: (ObjectListElement) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        private val textName = itemView.findViewById<TextView>(R.id.seaResObjectFirst)
        private val textKey = itemView.findViewById<TextView>(R.id.seaResObjectSecond)
        private val btExpand = itemView.findViewById<ImageButton>(R.id.seaResExpandItemBt)

        /**
         * Replaced on each bind; the listener reads it at click time, so a recycled holder reports
         * its current element.
         */
        private var savedItem: ObjectListElement? = null

        fun bind(item: ObjectListElement) {
            // A null mapObject sets null text, which TextView shows as empty.
            textName.text = item.mapObject?.objectRscName
            textKey.text = item.mapObject?.objectRscKey
            btExpand.setOnClickListener(onBtExpandClicked)
            savedItem = item
        }

        private val onBtExpandClicked = View.OnClickListener {
            savedItem?.let { onExpandClicked(it) }
        }
    }

    class ObjectListElementDiffCallback : DiffUtil.ItemCallback<ObjectListElement>() {
        /**
         * Only the same element object counts as the same row; when a new MapObject is put into an
         * existing element, the contents differ and the row is rebound.
         */
        override fun areItemsTheSame(oldItem: ObjectListElement, newItem: ObjectListElement) = oldItem === newItem
        override fun areContentsTheSame(oldItem: ObjectListElement, newItem: ObjectListElement) =
            oldItem.mapObject === newItem.mapObject
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ObjectListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.search_result_list_element, parent, false)
        return ObjectListViewHolder(view, onExpandClicked)
    }

    override fun onBindViewHolder(holder: ObjectListViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}

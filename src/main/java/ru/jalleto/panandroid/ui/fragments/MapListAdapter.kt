/*
 * Shows a list of map layers that is handed over whole through submitList, with each row inflated
 * from map_list_element. bind fills the name and info; for MAP_LAYER_TYPE_DECORATE header rows it
 * hides the info, the icon and the delete button, so headers cannot be deleted. The holder keeps
 * the layer last bound, and its delete listener hands that layer to the adapter's callback.
 */
package ru.jalleto.panandroid.ui.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton

import ru.jalleto.panandroid.R
import ru.jalleto.panandroid.internals.MapLayer

/**
 * Lists the open layers: a MapLayerDecorate row heads each group, the other rows show the layer's
 * name and display info, and their delete button passes the layer to the callback.
 */
class MapListAdapter(
    private val onDeleteClicked: (MapLayer) -> Unit
) : ListAdapter<MapLayer, MapListAdapter.MapListViewHolder>(MapLayerDiffCallback()) {

    class MapListViewHolder(
        itemView: View,
        private val onDeleteClicked: (MapLayer) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        private val textName = itemView.findViewById<TextView>(R.id.mle_text)
        private val textInfo = itemView.findViewById<TextView>(R.id.mle_text2)
        private val itemImage = itemView.findViewById<ImageView>(R.id.mle_image)
        private val btAction = itemView.findViewById<ImageButton>(R.id.mle_bt_action)
        private val btDelete = itemView.findViewById<FloatingActionButton>(R.id.mle_bt_delete)

        /**
         * Overwritten on each bind as holders are recycled; the listener reads it at click time,
         * so a click reaches the layer now shown.
         */
        private var savedItem: MapLayer? = null

        fun bind(item: MapLayer) {
            savedItem = item
            val isHeader = item.layerType == MapLayer.MAP_LAYER_TYPE_DECORATE
            textName.text = item.getLayerName()
            textInfo.text = item.getLayerDisplayInfo()
            textInfo.visibility = if (isHeader) View.GONE else View.VISIBLE
            itemImage.setImageResource(R.drawable.ic_file)
            itemImage.visibility = if (isHeader) View.GONE else View.VISIBLE
            // The action button is hidden on every row, headers included.
            btAction.visibility = View.GONE
            btDelete.visibility = if (isHeader) View.GONE else View.VISIBLE
            btDelete.setOnClickListener(onBtDeleteClicked)
        }

        /**
         * Created with the holder, so it exists before the first bind even though it is declared
         * after bind.
         */
        private val onBtDeleteClicked = View.OnClickListener { savedItem?.let { onDeleteClicked(it) } }
    }

    class MapLayerDiffCallback : DiffUtil.ItemCallback<MapLayer>() {
        /**
         * Both checks use identity. A new object with equal data counts as a new item, so the
         * headers that MapListFragment builds on each refresh are removed and inserted again. A
         * layer object whose fields changed is not rebound by the diff.
         */
        override fun areItemsTheSame(oldItem: MapLayer, newItem: MapLayer) = oldItem === newItem
        override fun areContentsTheSame(oldItem: MapLayer, newItem: MapLayer) = oldItem === newItem
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MapListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.map_list_element, parent, false)
        return MapListViewHolder(view, onDeleteClicked)
    }

    override fun onBindViewHolder(holder: MapListViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}

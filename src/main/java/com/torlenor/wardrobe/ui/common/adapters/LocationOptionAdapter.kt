/*
 * Shows locations as tappable rows, named by localizedSystemName, with a check icon on the row
 * whose id matches one stored selection id. ListAdapter diffs submitted lists by id and equals,
 * while selection changes refresh only the affected rows. Taps are passed to the callback without
 * changing the selection.
 */
package com.torlenor.wardrobe.ui.common.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.data.model.ItemLocationModel
import com.torlenor.wardrobe.databinding.ItemLocationOptionBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.utils.ColorManager

class LocationOptionAdapter(
    private val onItemClick: (ItemLocationModel) -> Unit
) : ListAdapter<ItemLocationModel, LocationOptionAdapter.LocationViewHolder>(LocationDiffCallback()) {

    /**
     * -1 stands for no selection, and getSelectedLocation then returns null unless a row has that
     * id.
     */
    private var selectedLocationId: Long = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationViewHolder {
        val binding = ItemLocationOptionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return LocationViewHolder(binding, onItemClick)
    }

    override fun onBindViewHolder(holder: LocationViewHolder, position: Int) {
        holder.bind(getItem(position), selectedLocationId)
    }

    /**
     * 轻量更新当前选中位置，只刷新旧项和新项，避免整表重绘。
     */
    fun setSelectedLocationId(locationId: Long) {
        val previousId = selectedLocationId
        selectedLocationId = locationId
        // Example: moving from id 3 to id 5 refreshes both rows. If id 3 is no longer in the list,
        // its index is -1, equal to NO_POSITION, so only the row for id 5 is refreshed.
        if (previousId != -1L) {
            currentList.indexOfFirst { it.id == previousId }.takeIf { it != RecyclerView.NO_POSITION }?.let(::notifyItemChanged)
        }
        currentList.indexOfFirst { it.id == locationId }.takeIf { it != RecyclerView.NO_POSITION }?.let(::notifyItemChanged)
    }

    /**
     * The id is not cleared when a new list is submitted, so this returns null if the selected
     * location has left the list.
     */
    fun getSelectedLocation(): ItemLocationModel? = currentList.firstOrNull { it.id == selectedLocationId }

    private class LocationDiffCallback : DiffUtil.ItemCallback<ItemLocationModel>() {
        override fun areItemsTheSame(oldItem: ItemLocationModel, newItem: ItemLocationModel): Boolean = oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: ItemLocationModel, newItem: ItemLocationModel): Boolean = oldItem == newItem
    }

    class LocationViewHolder(
        private val binding: ItemLocationOptionBinding,
        private val onItemClick: (ItemLocationModel) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(location: ItemLocationModel, selectedId: Long) {
            binding.tvLocationName.text = localizedSystemName(binding.root.context, location)

            val isSelected = location.id == selectedId
            binding.ivSelected.isVisible = isSelected

            val context = binding.root.context
            binding.tvLocationName.setTextColor(ColorManager.getTextColor(context))
            binding.ivSelected.setColorFilter(ColorManager.getAccentTextColor(context))

            // Set on each bind so a recycled row reports the location it now shows.
            binding.root.setOnClickListener { onItemClick(location) }
        }
    }
}

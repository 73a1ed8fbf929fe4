/*
 * Displays per-location statistics rows in a RecyclerView with a localized location name, an item
 * count, a total price and an arrow, passing a tapped row's LocationStatistics to onItemClick.
 * Lists given to submitList are diffed by DiffCallback, which matches rows by locationId and
 * compares contents with ==. View holders tint their views once when created. onBindViewHolder
 * supplies the position and itemCount so bind can choose a top, middle, bottom or single-card
 * background.
 */
package com.torlenor.wardrobe.ui.statistics.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.LocationStatistics
import com.torlenor.wardrobe.databinding.LayoutStatisticsItemBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.formatPriceByCurrentCurrency

class LocationStatisticsAdapter(
    private val onItemClick: (LocationStatistics) -> Unit
) : ListAdapter<LocationStatistics, LocationStatisticsAdapter.LocationStatisticsViewHolder>(DiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationStatisticsViewHolder {
        val binding = LayoutStatisticsItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return LocationStatisticsViewHolder(binding, onItemClick)
    }

    override fun onBindViewHolder(holder: LocationStatisticsViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item, position, itemCount)
    }

    private class DiffCallback : DiffUtil.ItemCallback<LocationStatistics>() {
        override fun areItemsTheSame(oldItem: LocationStatistics, newItem: LocationStatistics): Boolean {
            return oldItem.locationId == newItem.locationId
        }

        override fun areContentsTheSame(oldItem: LocationStatistics, newItem: LocationStatistics): Boolean {
            return oldItem == newItem
        }
    }

    class LocationStatisticsViewHolder(
        private val binding: LayoutStatisticsItemBinding,
        private val onItemClick: (LocationStatistics) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Tints are applied once at creation because they do not depend on the bound item.
         */
        init {
            setupColors()
        }

        private fun setupColors() {
            binding.tvTitle.setTextColor(ColorManager.getTextColor(binding.root.context))
            binding.tvCount.setTextColor(ColorManager.getDetailTextColor(binding.root.context))
            binding.tvPrice.setTextColor(ColorManager.getDetailTextColor(binding.root.context))
            binding.tvSeparator.setTextColor(ColorManager.getDetailTextColor(binding.root.context))

            binding.ivArrow.setColorFilter(ColorManager.getGray999Color(binding.root.context))
        }

        fun bind(item: LocationStatistics, position: Int, totalCount: Int) {
            // localizedSystemName receives both systemKey and locationName, so the title shown may
            // be a localized name rather than locationName itself.
            binding.tvTitle.text = localizedSystemName(binding.root.context, item.systemKey, item.locationName)

            // Removes any compound drawable from the title, so location rows show text only.
            binding.tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)

            binding.tvCount.text = item.itemCount.toString()
            binding.tvPrice.text = binding.root.context.formatPriceByCurrentCurrency(item.totalPrice)

            // Rounded background depends on the item's position in the list
            val backgroundRes = when {
                // For a list of four, positions 1 and 2 get card_ripple_middle. A single row is
                // tested first because it is both first and last.
                totalCount == 1 -> R.drawable.card_ripple
                position == 0 -> R.drawable.card_ripple_top
                position == totalCount - 1 -> R.drawable.card_ripple_bottom
                else -> R.drawable.card_ripple_middle
            }
            binding.root.setBackgroundResource(backgroundRes)

            // The listener is set on every bind, so a recycled holder reports the item it now
            // shows.
            binding.root.setOnClickListener {
                onItemClick(item)
            }

            binding.ivArrow.visibility = View.VISIBLE
        }
    }
}

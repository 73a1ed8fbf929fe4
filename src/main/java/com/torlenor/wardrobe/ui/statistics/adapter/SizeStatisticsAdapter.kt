/*
 * Shows SizeStatistics rows, each with a localized size name, an item count and a total price in
 * the current currency, and passes taps to onItemClick. onBindViewHolder gives each holder its
 * position and the list size, and the holder uses them to pick a rounded card background. Colors
 * are set once per holder, while every item value is reset on each bind because holders are
 * reused.
 */
package com.torlenor.wardrobe.ui.statistics.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.SizeStatistics
import com.torlenor.wardrobe.databinding.LayoutStatisticsItemBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.formatPriceByCurrentCurrency

class SizeStatisticsAdapter(
    private val onItemClick: (SizeStatistics) -> Unit
) : ListAdapter<SizeStatistics, SizeStatisticsAdapter.SizeStatisticsViewHolder>(DiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SizeStatisticsViewHolder {
        // With attachToRoot false, the parent supplies the layout params and RecyclerView attaches
        // the view itself.
        val binding = LayoutStatisticsItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return SizeStatisticsViewHolder(binding, onItemClick)
    }

    override fun onBindViewHolder(holder: SizeStatisticsViewHolder, position: Int) {
        // itemCount is passed so the holder can tell the first, last and only rows apart.
        holder.bind(getItem(position), position, itemCount)
    }

    class SizeStatisticsViewHolder(
        private val binding: LayoutStatisticsItemBinding,
        private val onItemClick: (SizeStatistics) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            // The colors do not depend on the item, so they are applied once when the holder is
            // created.
            setupColors()
        }

        private fun setupColors() {
            binding.tvTitle.setTextColor(ColorManager.getTextColor(binding.root.context))
            binding.tvCount.setTextColor(ColorManager.getDetailTextColor(binding.root.context))
            binding.tvPrice.setTextColor(ColorManager.getDetailTextColor(binding.root.context))
            binding.tvSeparator.setTextColor(ColorManager.getDetailTextColor(binding.root.context))
            binding.ivArrow.setColorFilter(ColorManager.getGray999Color(binding.root.context))
        }

        fun bind(item: SizeStatistics, position: Int, totalCount: Int) {
            binding.tvTitle.text = localizedSystemName(binding.root.context, item.systemKey, item.sizeName)
            // Clears any compound drawables from the title, so no icon shows beside the size name.
            binding.tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            binding.tvCount.text = item.itemCount.toString()
            binding.tvPrice.text = binding.root.context.formatPriceByCurrentCurrency(item.totalPrice)
            // With three rows, positions 0, 1 and 2 get top, middle and bottom. A single row is
            // checked first, because position 0 would otherwise match top.
            val backgroundRes = when {
                totalCount == 1 -> R.drawable.card_ripple
                position == 0 -> R.drawable.card_ripple_top
                position == totalCount - 1 -> R.drawable.card_ripple_bottom
                else -> R.drawable.card_ripple_middle
            }
            binding.root.setBackgroundResource(backgroundRes)
            // The listener is replaced on every bind, so a reused holder reports the item it now
            // shows.
            binding.root.setOnClickListener {
                onItemClick(item)
            }
            binding.ivArrow.visibility = android.view.View.VISIBLE
        }

    }

    private class DiffCallback : DiffUtil.ItemCallback<SizeStatistics>() {
        override fun areItemsTheSame(oldItem: SizeStatistics, newItem: SizeStatistics): Boolean {
            // Rows with the same sizeId are the same entry, and any change in their other fields
            // is caught by areContentsTheSame.
            return oldItem.sizeId == newItem.sizeId
        }

        override fun areContentsTheSame(oldItem: SizeStatistics, newItem: SizeStatistics): Boolean {
            return oldItem == newItem
        }
    }
}

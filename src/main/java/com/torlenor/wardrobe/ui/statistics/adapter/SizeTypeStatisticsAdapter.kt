/*
 * Shows SizeTypeStatistics rows with a localized size type name, an item count and a formatted
 * total price, and reports taps through onItemClick. DiffCallback matches entries by sizeTypeId so
 * that only changed rows are rebound. Each holder picks a top, middle, bottom or single card
 * background from its position and the total count, so the rows form one grouped block.
 */
package com.torlenor.wardrobe.ui.statistics.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.SizeTypeStatistics
import com.torlenor.wardrobe.databinding.LayoutStatisticsItemBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.formatPriceByCurrentCurrency

class SizeTypeStatisticsAdapter(
    private val onItemClick: (SizeTypeStatistics) -> Unit
) : ListAdapter<SizeTypeStatistics, SizeTypeStatisticsAdapter.SizeTypeStatisticsViewHolder>(DiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SizeTypeStatisticsViewHolder {
        // The view is inflated against the parent without attaching it, because RecyclerView adds
        // the row itself.
        val binding = LayoutStatisticsItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return SizeTypeStatisticsViewHolder(binding, onItemClick)
    }

    override fun onBindViewHolder(holder: SizeTypeStatisticsViewHolder, position: Int) {
        // The holder needs the total count as well as the position to choose a background for the
        // row's place in the group.
        holder.bind(getItem(position), position, itemCount)
    }

    class SizeTypeStatisticsViewHolder(
        private val binding: LayoutStatisticsItemBinding,
        private val onItemClick: (SizeTypeStatistics) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            // Runs once per holder, because the colors are the same for every size type.
            setupColors()
        }

        private fun setupColors() {
            binding.tvTitle.setTextColor(ColorManager.getTextColor(binding.root.context))
            binding.tvCount.setTextColor(ColorManager.getDetailTextColor(binding.root.context))
            binding.tvPrice.setTextColor(ColorManager.getDetailTextColor(binding.root.context))
            binding.tvSeparator.setTextColor(ColorManager.getDetailTextColor(binding.root.context))
            binding.ivArrow.setColorFilter(ColorManager.getGray999Color(binding.root.context))
        }

        fun bind(item: SizeTypeStatistics, position: Int, totalCount: Int) {
            binding.tvTitle.text = localizedSystemName(binding.root.context, item.systemKey, item.sizeTypeName)
            // Removes any compound drawable on the title, so each bind leaves it without an icon.
            binding.tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            binding.tvCount.text = item.itemCount.toString()
            binding.tvPrice.text = binding.root.context.formatPriceByCurrentCurrency(item.totalPrice)
            // A list of two gives top then bottom. The middle background appears only when there
            // are three or more rows.
            val backgroundRes = when {
                totalCount == 1 -> R.drawable.card_ripple
                position == 0 -> R.drawable.card_ripple_top
                position == totalCount - 1 -> R.drawable.card_ripple_bottom
                else -> R.drawable.card_ripple_middle
            }
            binding.root.setBackgroundResource(backgroundRes)
            // The click handler captures the current item, so it is reset on each bind for reused
            // views.
            binding.root.setOnClickListener {
                onItemClick(item)
            }
            // The arrow is always shown for size types.
            binding.ivArrow.visibility = android.view.View.VISIBLE
        }

    }

    private class DiffCallback : DiffUtil.ItemCallback<SizeTypeStatistics>() {
        override fun areItemsTheSame(oldItem: SizeTypeStatistics, newItem: SizeTypeStatistics): Boolean {
            // sizeTypeId decides whether an old and a new entry are the same row. The equality
            // check below then decides whether it must be redrawn.
            return oldItem.sizeTypeId == newItem.sizeTypeId
        }

        override fun areContentsTheSame(oldItem: SizeTypeStatistics, newItem: SizeTypeStatistics): Boolean {
            return oldItem == newItem
        }
    }
}

/*
 * Shows CategoryStatistics rows with a localized category name, an item count and a formatted
 * total price, and passes taps to onItemClick. Each holder chooses a rounded card background from
 * its position and the list size. It hides the trailing arrow for an entry whose categoryId is -1
 * and shows it for every other entry, although every row still gets a click listener. Colors are
 * applied once per holder.
 */
package com.torlenor.wardrobe.ui.statistics.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.CategoryStatistics
import com.torlenor.wardrobe.databinding.LayoutStatisticsItemBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.formatPriceByCurrentCurrency

class StatisticsAdapter(
    private val onItemClick: (CategoryStatistics) -> Unit
) : ListAdapter<CategoryStatistics, StatisticsAdapter.StatisticsViewHolder>(DiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StatisticsViewHolder {
        // The parent supplies the layout params, and RecyclerView attaches the inflated row
        // itself.
        val binding = LayoutStatisticsItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return StatisticsViewHolder(binding, onItemClick)
    }

    override fun onBindViewHolder(holder: StatisticsViewHolder, position: Int) {
        // Both the position and itemCount reach bind, which needs them to choose the background.
        holder.bind(getItem(position), position, itemCount)
    }

    class StatisticsViewHolder(
        private val binding: LayoutStatisticsItemBinding,
        private val onItemClick: (CategoryStatistics) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            // The colors depend only on the context, not on the category, so setting them once at
            // creation is enough.
            setupColors()
        }

        private fun setupColors() {
            binding.tvTitle.setTextColor(ColorManager.getTextColor(binding.root.context))
            binding.tvCount.setTextColor(ColorManager.getDetailTextColor(binding.root.context))
            binding.tvPrice.setTextColor(ColorManager.getDetailTextColor(binding.root.context))
            binding.tvSeparator.setTextColor(ColorManager.getDetailTextColor(binding.root.context))
            binding.ivArrow.setColorFilter(ColorManager.getGray999Color(binding.root.context))
        }

        fun bind(item: CategoryStatistics, position: Int, totalCount: Int) {
            binding.tvTitle.text = localizedSystemName(binding.root.context, item.systemKey, item.categoryName)
            binding.tvCount.text = item.itemCount.toString()
            binding.tvPrice.text = binding.root.context.formatPriceByCurrentCurrency(item.totalPrice)
            // The single-row case comes first, because position 0 of a one-item list would
            // otherwise get the top background. With four rows, positions 1 and 2 get the middle
            // background.
            val backgroundRes = when {
                totalCount == 1 -> R.drawable.card_ripple
                position == 0 -> R.drawable.card_ripple_top
                position == totalCount - 1 -> R.drawable.card_ripple_bottom
                else -> R.drawable.card_ripple_middle
            }
            binding.root.setBackgroundResource(backgroundRes)
            // The handler is reassigned on each bind, so it always refers to the category the
            // holder currently shows.
            binding.root.setOnClickListener {
                onItemClick(item)
            }
            // Both branches set the visibility, so a reused holder cannot keep GONE from an
            // earlier -1 row.
            if (item.categoryId == -1L) {
                binding.ivArrow.visibility = android.view.View.GONE
            } else {
                binding.ivArrow.visibility = android.view.View.VISIBLE
            }
        }

    }

    private class DiffCallback : DiffUtil.ItemCallback<CategoryStatistics>() {
        override fun areItemsTheSame(oldItem: CategoryStatistics, newItem: CategoryStatistics): Boolean {
            // categoryId identifies the row, and equals on the whole object decides whether its
            // contents changed.
            return oldItem.categoryId == newItem.categoryId
        }

        override fun areContentsTheSame(oldItem: CategoryStatistics, newItem: CategoryStatistics): Boolean {
            return oldItem == newItem
        }
    }
}

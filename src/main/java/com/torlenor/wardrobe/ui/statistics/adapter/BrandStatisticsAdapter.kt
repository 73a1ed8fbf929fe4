/*
 * Displays per-brand statistics rows in a RecyclerView, each showing a localized name, item count,
 * total price and an arrow, and passes a tapped row's BrandStatistics to onItemClick. Data arrives
 * through ListAdapter's submitList, where DiffCallback decides which rows move or rebind. Each
 * view holder tints its views once when it is created, and bind then fills them for whichever item
 * it is given. onBindViewHolder passes the position and the current itemCount so the row can
 * choose a card background that matches its place in the list.
 */
package com.torlenor.wardrobe.ui.statistics.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.BrandStatistics
import com.torlenor.wardrobe.databinding.LayoutStatisticsItemBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.formatPriceByCurrentCurrency

class BrandStatisticsAdapter(
    private val onItemClick: (BrandStatistics) -> Unit
) : ListAdapter<BrandStatistics, BrandStatisticsAdapter.BrandStatisticsViewHolder>(DiffCallback()) {
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BrandStatisticsViewHolder {
        val binding = LayoutStatisticsItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return BrandStatisticsViewHolder(binding, onItemClick)
    }
    
    override fun onBindViewHolder(holder: BrandStatisticsViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item, position, itemCount)
    }
    
    /**
     * Rows are matched by brandId, so a brand whose count or price changes is rebound in place
     * rather than removed and inserted. The full == comparison then decides whether that rebind is
     * needed.
     */
    private class DiffCallback : DiffUtil.ItemCallback<BrandStatistics>() {
        override fun areItemsTheSame(oldItem: BrandStatistics, newItem: BrandStatistics): Boolean {
            return oldItem.brandId == newItem.brandId
        }
        
        override fun areContentsTheSame(oldItem: BrandStatistics, newItem: BrandStatistics): Boolean {
            return oldItem == newItem
        }
    }
    
    class BrandStatisticsViewHolder(
        private val binding: LayoutStatisticsItemBinding,
        private val onItemClick: (BrandStatistics) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {
        
        /**
         * Tinting here rather than in bind runs once per holder, since the colors do not depend on
         * the item.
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
        
        fun bind(item: BrandStatistics, position: Int, totalCount: Int) {
            // The title comes from localizedSystemName, given the item's systemKey and brandName,
            // so the displayed name may differ from brandName.
            binding.tvTitle.text = localizedSystemName(binding.root.context, item.systemKey, item.brandName)
            
            binding.tvCount.text = item.itemCount.toString()
            
            binding.tvPrice.text = binding.root.context.formatPriceByCurrentCurrency(item.totalPrice)
            
            // Rounded background depends on the item's position in the list
            val backgroundRes = when {
                // With three rows, position 0 gets card_ripple_top, 1 gets card_ripple_middle and
                // 2 gets card_ripple_bottom. A lone row gets card_ripple, and this case is checked
                // first because that row is both first and last.
                totalCount == 1 -> R.drawable.card_ripple
                position == 0 -> R.drawable.card_ripple_top
                position == totalCount - 1 -> R.drawable.card_ripple_bottom
                else -> R.drawable.card_ripple_middle
            }
            binding.root.setBackgroundResource(backgroundRes)
            
            // The listener is replaced on every bind, so a recycled holder reports its current
            // item rather than the one it showed before.
            binding.root.setOnClickListener {
                onItemClick(item)
            }
            
            binding.ivArrow.visibility = View.VISIBLE
        }
        
    }
}

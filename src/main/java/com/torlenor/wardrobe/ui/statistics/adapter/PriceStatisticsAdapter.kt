/*
 * Displays a list of PriceRangeStatistics rows in a RecyclerView, each showing a range title, an
 * item count and a total price formatted for the current currency. ListAdapter compares each newly
 * submitted list with the previous one through DiffCallback. onCreateViewHolder hands the click
 * callback and CurrencyManager to every holder, and onBindViewHolder passes the row's position and
 * the list size so the holder can choose a grouped card background.
 */
package com.torlenor.wardrobe.ui.statistics.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.PriceRangeStatistics
import com.torlenor.wardrobe.databinding.LayoutStatisticsItemBinding
import com.torlenor.wardrobe.manager.CurrencyManager
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.formatPriceRangeByCurrentCurrency

class PriceStatisticsAdapter(
    private val onItemClick: (PriceRangeStatistics) -> Unit,
    private val currencyManager: CurrencyManager
) : ListAdapter<PriceRangeStatistics, PriceStatisticsAdapter.PriceStatisticsViewHolder>(DiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PriceStatisticsViewHolder {
        val binding = LayoutStatisticsItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        // The holder keeps the callback and currency manager, so bind needs only the item and
        // where it sits in the list.
        return PriceStatisticsViewHolder(binding, onItemClick, currencyManager)
    }

    override fun onBindViewHolder(holder: PriceStatisticsViewHolder, position: Int) {
        val currentItem = getItem(position)
        // itemCount is the size of the current list and lets bind tell apart the first, last and
        // only row.
        holder.bind(currentItem, position, itemCount)
    }

    class PriceStatisticsViewHolder(
        private val binding: LayoutStatisticsItemBinding,
        private val onItemClick: (PriceRangeStatistics) -> Unit,
        private val currencyManager: CurrencyManager
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Colors are applied once, when the holder is created, because they do not depend on the
         * bound item.
         */
        init {
            setupColors()
        }

        private fun setupColors() {
            binding.tvTitle.setTextColor(ColorManager.getTextColor(binding.root.context))
            binding.tvCount.setTextColor(ColorManager.getDetailTextColor(binding.root.context))
            binding.tvPrice.setTextColor(ColorManager.getDetailTextColor(binding.root.context))
            binding.tvSeparator.setTextColor(ColorManager.getDetailTextColor(binding.root.context))
            // 箭头图标保持999灰色
            binding.ivArrow.setColorFilter(ColorManager.getGray999Color(binding.root.context))
        }
        
        fun bind(item: PriceRangeStatistics, position: Int, totalCount: Int) {
            // The title is built from rangeId through a context extension, while the total goes
            // through currencyManager.
            binding.tvTitle.text = binding.root.context.formatPriceRangeByCurrentCurrency(item.rangeId)
            binding.tvCount.text = item.itemCount.toString()
            binding.tvPrice.text = currencyManager.formatPrice(item.totalPrice)
            
            // 设置背景资源 - 根据位置和总数设置不同的背景样式
            val backgroundResId = when {
                // The checks run in order, so a lone row gets the fully rounded card rather than
                // the top one; with totalCount 3, position 0 gets top, 1 gets middle and 2 gets
                // bottom.
                totalCount == 1 -> R.drawable.card_ripple // 单个项目，全圆角
                position == 0 -> R.drawable.card_ripple_top // 第一个项目，顶部圆角
                position == totalCount - 1 -> R.drawable.card_ripple_bottom // 最后一个项目，底部圆角
                else -> R.drawable.card_ripple_middle // 中间项目，无圆角
            }
            // The background is set again on every bind because a recycled holder may have been
            // drawn at a different position.
            binding.root.setBackgroundResource(backgroundResId)

            // 设置点击事件
            binding.root.setOnClickListener {
                // The listener captures this bind's item, so a reused holder reports only the item
                // it last showed.
                onItemClick(item)
            }

            // 设置箭头图标
            binding.ivArrow.visibility = android.view.View.VISIBLE
        }
    }

    /**
     * Rows are matched by rangeId, so a range whose count or total changes is updated in place;
     * the model's equals decides whether that row is rebound.
     */
    private class DiffCallback : DiffUtil.ItemCallback<PriceRangeStatistics>() {
        override fun areItemsTheSame(oldItem: PriceRangeStatistics, newItem: PriceRangeStatistics): Boolean {
            return oldItem.rangeId == newItem.rangeId
        }

        override fun areContentsTheSame(oldItem: PriceRangeStatistics, newItem: PriceRangeStatistics): Boolean {
            return oldItem == newItem
        }
    }
}

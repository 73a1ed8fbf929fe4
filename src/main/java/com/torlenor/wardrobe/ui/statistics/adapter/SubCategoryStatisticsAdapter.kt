/*
 * Shows one row per subcategory with its localized name, item count and total price in the current
 * currency. The whole list forms a single card: a lone row gets the full card, the first row the
 * top shape, the last row the bottom shape and the others the middle shape. The click callback is
 * given to the adapter when it is built and handed to each holder, which reports the tapped row's
 * item. Rows are matched by subCategoryId when a new list is diffed.
 */
package com.torlenor.wardrobe.ui.statistics.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.SubCategoryStatistics
import com.torlenor.wardrobe.databinding.LayoutStatisticsItemBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.formatPriceByCurrentCurrency

// 子分类统计适配器
class SubCategoryStatisticsAdapter(private val onItemClick: (SubCategoryStatistics) -> Unit) : ListAdapter<SubCategoryStatistics, SubCategoryStatisticsAdapter.SubCategoryStatisticsViewHolder>(DiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubCategoryStatisticsViewHolder {
        val binding = LayoutStatisticsItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        // Each holder keeps the callback, so bind can wire clicks without holding a reference to
        // the adapter.
        return SubCategoryStatisticsViewHolder(binding, onItemClick)
    }

    override fun onBindViewHolder(holder: SubCategoryStatisticsViewHolder, position: Int) {
        val item = getItem(position)
        // The holder receives the list size, so it picks its background from its position alone
        // and needs no neighbour lookup.
        holder.bind(item, position, itemCount)
    }

    private class DiffCallback : DiffUtil.ItemCallback<SubCategoryStatistics>() {
        override fun areItemsTheSame(oldItem: SubCategoryStatistics, newItem: SubCategoryStatistics): Boolean {
            // Rows are matched by subCategoryId, so a subcategory whose count or price changes is
            // updated in place.
            return oldItem.subCategoryId == newItem.subCategoryId
        }

        override fun areContentsTheSame(oldItem: SubCategoryStatistics, newItem: SubCategoryStatistics): Boolean {
            return oldItem == newItem
        }
    }

    class SubCategoryStatisticsViewHolder(private val binding: LayoutStatisticsItemBinding, private val onItemClick: (SubCategoryStatistics) -> Unit) : RecyclerView.ViewHolder(binding.root) {

        init {
            // 设置颜色
            setupColors()
        }

        /**
         * The colours are applied once per holder because they do not change between items.
         */
        private fun setupColors() {
            // 设置标题颜色
            binding.tvTitle.setTextColor(ColorManager.getTextColor(binding.root.context))
            // 设置统计信息颜色
            binding.tvCount.setTextColor(ColorManager.getDetailTextColor(binding.root.context))
            binding.tvPrice.setTextColor(ColorManager.getDetailTextColor(binding.root.context))
            binding.tvSeparator.setTextColor(ColorManager.getDetailTextColor(binding.root.context))
            // 设置箭头颜色
            binding.ivArrow.setColorFilter(ColorManager.getGray999Color(binding.root.context))
        }

        fun bind(item: SubCategoryStatistics, position: Int, totalCount: Int) {
            binding.tvTitle.text = localizedSystemName(binding.root.context, item.systemKey, item.subCategoryName)
            binding.tvCount.text = item.itemCount.toString()
            // The total price is formatted by an extension on the context, so each bind uses the
            // current currency.
            binding.tvPrice.text = binding.root.context.formatPriceByCurrentCurrency(item.totalPrice)

            // 根据位置和总数设置背景
            val backgroundResId = when {
                // The single-row case is checked first, otherwise one row would match position 0
                // and get only the top shape. With totalCount 3, rows 0, 1 and 2 get top, middle
                // and bottom.
                totalCount == 1 -> R.drawable.card_ripple
                position == 0 -> R.drawable.card_ripple_top
                position == totalCount - 1 -> R.drawable.card_ripple_bottom
                else -> R.drawable.card_ripple_middle
            }
            binding.root.setBackgroundResource(backgroundResId)

            // The listener is set again on every bind so a recycled holder reports the item it
            // currently shows, not an earlier one.
            binding.root.setOnClickListener {
                onItemClick(item)
            }

            // 显示右侧箭头
            binding.ivArrow.visibility = View.VISIBLE
        }
    }
}

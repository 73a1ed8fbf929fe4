/*
 * Shows one row per tag with its localized name, item count and total price in the current
 * currency. It uses the same row layout and card scheme as the subcategory list. The whole list is
 * one card whose row backgrounds are chosen from position and list size. Taps pass the bound
 * TagStatistics to the callback given at construction. Rows are matched by tagId when diffing, and
 * compound drawables are cleared from the title on each bind.
 */
package com.torlenor.wardrobe.ui.statistics.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.TagStatistics
import com.torlenor.wardrobe.databinding.LayoutStatisticsItemBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.formatPriceByCurrentCurrency

// 标签统计适配器
class TagStatisticsAdapter(private val onItemClick: (TagStatistics) -> Unit) : ListAdapter<TagStatistics, TagStatisticsAdapter.TagStatisticsViewHolder>(DiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagStatisticsViewHolder {
        val binding = LayoutStatisticsItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        // Each holder keeps the callback, so bind can wire clicks without holding a reference to
        // the adapter.
        return TagStatisticsViewHolder(binding, onItemClick)
    }

    override fun onBindViewHolder(holder: TagStatisticsViewHolder, position: Int) {
        val item = getItem(position)
        // The holder receives the list size, so it picks its background from its position alone.
        holder.bind(item, position, itemCount)
    }

    private class DiffCallback : DiffUtil.ItemCallback<TagStatistics>() {
        override fun areItemsTheSame(oldItem: TagStatistics, newItem: TagStatistics): Boolean {
            // Rows are matched by tagId, so a tag whose count or price changes is updated in
            // place.
            return oldItem.tagId == newItem.tagId
        }

        override fun areContentsTheSame(oldItem: TagStatistics, newItem: TagStatistics): Boolean {
            return oldItem == newItem
        }
    }

    class TagStatisticsViewHolder(private val binding: LayoutStatisticsItemBinding, private val onItemClick: (TagStatistics) -> Unit) : RecyclerView.ViewHolder(binding.root) {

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

        fun bind(item: TagStatistics, position: Int, totalCount: Int) {
            binding.tvTitle.text = localizedSystemName(binding.root.context, item.systemKey, item.tagName)
            // 清除可能存在的drawable
            binding.tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            binding.tvCount.text = item.itemCount.toString()
            binding.tvPrice.text = binding.root.context.formatPriceByCurrentCurrency(item.totalPrice)

            // 根据位置和总数设置背景
            val backgroundResId = when {
                // The single-row case is checked first so one row gets the full card. With
                // totalCount 2, row 0 is top and row 1 is bottom, and no row uses the middle
                // shape.
                totalCount == 1 -> R.drawable.card_ripple
                position == 0 -> R.drawable.card_ripple_top
                position == totalCount - 1 -> R.drawable.card_ripple_bottom
                else -> R.drawable.card_ripple_middle
            }
            binding.root.setBackgroundResource(backgroundResId)

            // The listener is set again on every bind so a recycled holder reports the tag it
            // currently shows.
            binding.root.setOnClickListener {
                onItemClick(item)
            }

            // 显示右侧箭头
            binding.ivArrow.visibility = View.VISIBLE
        }
    }
}

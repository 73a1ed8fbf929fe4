/*
 * Shows tag-type statistics as RecyclerView rows, each with a localized name, an item count and a
 * formatted total price, and reports row taps through the callback passed in at construction.
 * ListAdapter diffs each submitted list with DiffCallback, which matches rows by tagTypeId and
 * rebinds them when equals differs. The view holder sets its text and arrow colors once, when it
 * is created. bind then fills in the values and picks a ripple background from the row's position
 * and the list size, so that the rows stack into one rounded card.
 */
package com.torlenor.wardrobe.ui.statistics.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.TagTypeStatistics
import com.torlenor.wardrobe.databinding.LayoutStatisticsItemBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.formatPriceByCurrentCurrency

/**
 * 标签类型统计适配器
 */
class TagTypeStatisticsAdapter(
    private val onItemClick: (TagTypeStatistics) -> Unit
) : ListAdapter<TagTypeStatistics, TagTypeStatisticsAdapter.TagTypeStatisticsViewHolder>(DiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagTypeStatisticsViewHolder {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        val binding = LayoutStatisticsItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return TagTypeStatisticsViewHolder(binding, onItemClick)
    }

    override fun onBindViewHolder(holder: TagTypeStatisticsViewHolder, position: Int) {
        val item = getItem(position)
        // itemCount is the size of the current list, so bind can tell whether this row is the
        // first, last or only one.
        holder.bind(item, position, itemCount)
    }

    class TagTypeStatisticsViewHolder(
        private val binding: LayoutStatisticsItemBinding,
        private val onItemClick: (TagTypeStatistics) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            // The colors don't depend on the item, so they are set once per holder instead of on
            // every bind, and recycled holders keep them.
            setupColors()
        }

        private fun setupColors() {
            binding.tvTitle.setTextColor(ColorManager.getTextColor(binding.root.context))
            binding.tvCount.setTextColor(ColorManager.getDetailTextColor(binding.root.context))
            binding.tvPrice.setTextColor(ColorManager.getDetailTextColor(binding.root.context))
            binding.tvSeparator.setTextColor(ColorManager.getDetailTextColor(binding.root.context))
            binding.ivArrow.setColorFilter(ColorManager.getGray999Color(binding.root.context))
        }

        fun bind(item: TagTypeStatistics, position: Int, totalCount: Int) {
            val context = binding.root.context

            // 标签类型名称本地化显示，不显示图标
            binding.tvTitle.text = context.localizedSystemName(item.systemKey, item.tagTypeName)
            // Clears any compound drawable, so the title never shows an icon.
            binding.tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)

            binding.tvCount.text = item.itemCount.toString()
            binding.tvPrice.text = context.formatPriceByCurrentCurrency(item.totalPrice)

            // 设置背景（带 ripple 效果）
            // 根据位置和总数设置不同的背景：
            // - 如果只有1个项目：使用 card_ripple（圆角背景）
            // - 如果是第一个项目：使用 card_ripple_top（顶部圆角）
            // - 如果是最后一个项目：使用 card_ripple_bottom（底部圆角）
            // - 其他项目：使用 card_ripple_middle（无圆角）
            val backgroundRes = when {
                // The order of checks matters: with one row, position 0 is also the last row, so
                // this case must come first; with three rows, positions 0, 1 and 2 get top, middle
                // and bottom.
                totalCount == 1 -> R.drawable.card_ripple // 单个标签类型，使用圆角背景
                position == 0 -> R.drawable.card_ripple_top // 第一个标签类型，只有顶部圆角
                position == totalCount - 1 -> R.drawable.card_ripple_bottom // 最后一个标签类型，只有底部圆角
                else -> R.drawable.card_ripple_middle // 中间标签类型，无圆角
            }
            binding.root.setBackgroundResource(backgroundRes)

            // The listener is replaced on each bind, so a recycled holder reports the item it
            // shows now rather than an earlier one.
            binding.root.setOnClickListener { onItemClick(item) }

            binding.ivArrow.visibility = View.VISIBLE
        }
    }

    /**
     * 标签类型统计数据的差异回调
     */
    private class DiffCallback : DiffUtil.ItemCallback<TagTypeStatistics>() {
        override fun areItemsTheSame(
            oldItem: TagTypeStatistics,
            newItem: TagTypeStatistics
        ): Boolean {
            // Rows count as the same entry when tagTypeId matches, even if their counts or prices
            // changed.
            return oldItem.tagTypeId == newItem.tagTypeId
        }

        override fun areContentsTheSame(
            oldItem: TagTypeStatistics,
            newItem: TagTypeStatistics
        ): Boolean {
            // Compares with equals, so a change in any field that equals checks makes DiffUtil
            // rebind the row.
            return oldItem == newItem
        }
    }
}

/*
 * Shows analytics items as a list split into rounded cards. Runs of adjacent items with the same
 * groupId form one card, and each group after the first gets a 16dp gap above it. ListAdapter
 * diffs each submitted list with DiffCallback and then calls onBindViewHolder. The holder is an
 * inner class because bind reads the neighbouring rows through the adapter's getItem. Taps on the
 * row, the title container or the title each pass the bound item to onItemClick.
 */
package com.torlenor.wardrobe.ui.statistics.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.repository.AnalyticsRepository
import com.torlenor.wardrobe.databinding.LayoutSimpleListItemBinding
import com.torlenor.wardrobe.ui.statistics.localizedName
import com.torlenor.wardrobe.utils.ColorManager

/**
 * 范围分类统计列表的数据适配器
 *
 * 负责将范围统计项绑定到 RecyclerView 的各项中。
 *
 * @property rangeType 范围类型。
 * @property currencySymbol 提供货币符号的函数。
 * @property onItemClick 点击回调函数。
 *
 * @see ListAdapter
 */
class RangeStatisticsAdapter(
    private val rangeType: String,
    private val currencySymbol: () -> String,
    private val onItemClick: (AnalyticsRepository.AnalyticsItem) -> Unit
) : ListAdapter<AnalyticsRepository.AnalyticsItem, RangeStatisticsAdapter.RangeStatisticsViewHolder>(DiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RangeStatisticsViewHolder {
        val binding = LayoutSimpleListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return RangeStatisticsViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RangeStatisticsViewHolder, position: Int) {
        val item = getItem(position)
        // itemCount is passed so that bind can tell when position is the last row before it looks
        // up position + 1.
        holder.bind(item, position, itemCount)
    }

    /**
     * 范围统计视图持有者
     */
    inner class RangeStatisticsViewHolder(private val binding: LayoutSimpleListItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Colours come only from the context, not from the item, so they are set once when the
         * holder is created rather than on every bind.
         */
        init {
            setupColors()
        }

        private fun setupColors() {
            binding.tvTitle.setTextColor(ColorManager.getTextColor(binding.root.context))
            binding.tvCount.setTextColor(ColorManager.getGray999Color(binding.root.context))
            binding.ivArrow.setColorFilter(ColorManager.getGray999Color(binding.root.context))
        }

        /**
         * 绑定数据
         */
        fun bind(item: AnalyticsRepository.AnalyticsItem, position: Int, totalCount: Int) {
            // currencySymbol is a function and is called on every bind, so a currency change shows
            // up on rows that are bound again.
            binding.tvTitle.text = item.localizedName(
                binding.root.context,
                rangeType,
                currencySymbol()
            )
            
            // groupId == 1 的项不展示件数，其它分组展示件数
            if (item.groupId == 1) {
                binding.tvCount.visibility = View.GONE
            } else {
                binding.tvCount.text = item.count.toString()
                binding.tvCount.visibility = View.VISIBLE
            }

            // Only adjacent items are compared, so a group must be contiguous in the list to share
            // one card. Example with groupIds [1, 1, 2]: position 0 is first but not last, giving
            // top. Position 1 is last, giving bottom. Position 2 is both, giving card_ripple plus
            // the 16dp margin. The position checks short-circuit, so getItem(-1) and
            // getItem(itemCount) are never reached.
            val isFirst = position == 0 || getItem(position - 1).groupId != item.groupId
            val isLast = position == totalCount - 1 || getItem(position + 1).groupId != item.groupId

            val backgroundRes = when {
                isFirst && isLast -> R.drawable.card_ripple
                isFirst -> R.drawable.card_ripple_top
                isLast -> R.drawable.card_ripple_bottom
                else -> R.drawable.card_ripple_middle
            }
            binding.root.setBackgroundResource(backgroundRes)

            // 设置分组间距
            val layoutParams = binding.root.layoutParams as ViewGroup.MarginLayoutParams
            // position > 0 keeps the very first card flush with the top of the list. The else
            // branch resets the margin, because a recycled view keeps any margin set during an
            // earlier bind.
            if (isFirst && position > 0) {
                // 每个新分组的第一项增加间距
                val dp16 = (16 * binding.root.resources.displayMetrics.density).toInt()
                layoutParams.topMargin = dp16
            } else {
                layoutParams.topMargin = 0
            }
            // Assigning layoutParams back makes the view lay out again with the new margin.
            binding.root.layoutParams = layoutParams

            // Listeners are reattached on every bind so that a recycled holder reports the item it
            // now shows, not a previous one.
            binding.root.setOnClickListener { onItemClick(item) }
            binding.ivArrow.visibility = View.VISIBLE
            binding.ivEdit.visibility = View.GONE
            binding.ivDelete.visibility = View.GONE
            binding.llTitleContainer.setOnClickListener { onItemClick(item) }
            binding.tvTitle.setOnClickListener { onItemClick(item) }
            binding.llTitleContainer.background = null
        }
    }

    /**
     * [DiffUtil.ItemCallback] 用于高效计算列表更新
     */
    private class DiffCallback : DiffUtil.ItemCallback<AnalyticsRepository.AnalyticsItem>() {
        /**
         * Rows are matched by id. areContentsTheSame then decides through equals whether a matched
         * row must be rebound.
         */
        override fun areItemsTheSame(oldItem: AnalyticsRepository.AnalyticsItem, newItem: AnalyticsRepository.AnalyticsItem): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: AnalyticsRepository.AnalyticsItem, newItem: AnalyticsRepository.AnalyticsItem): Boolean {
            return oldItem == newItem
        }
    }
}

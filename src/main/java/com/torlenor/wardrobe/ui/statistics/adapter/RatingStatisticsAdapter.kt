/*
 * Shows rating statistics as one continuous card of rows, each row giving a rating name, an item
 * count and a formatted total price. The background of each row depends only on its position and
 * the list size, not on the item's data. The holder is a nested class with no reference to the
 * adapter, so it receives the click callback through its constructor. DiffUtil matches rows by
 * rating value and rebinds those whose equals comparison differs.
 */
package com.torlenor.wardrobe.ui.statistics.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.RatingStatistics
import com.torlenor.wardrobe.databinding.LayoutStatisticsItemBinding
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.formatPriceByCurrentCurrency

/**
 * 评分统计列表的数据适配器
 *
 * 负责将每个评分的统计数据（评分名称、件数、总价）绑定到 RecyclerView 的各项中。
 *
 * @property onItemClick 点击回调函数。
 *
 * @see ListAdapter
 */
class RatingStatisticsAdapter(
    private val onItemClick: (RatingStatistics) -> Unit
) : ListAdapter<RatingStatistics, RatingStatisticsAdapter.RatingStatisticsViewHolder>(DiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RatingStatisticsViewHolder {
        val binding = LayoutStatisticsItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return RatingStatisticsViewHolder(binding, onItemClick)
    }

    override fun onBindViewHolder(holder: RatingStatisticsViewHolder, position: Int) {
        val item = getItem(position)
        // The list size is passed so that bind can pick the bottom background without reaching
        // back into the adapter.
        holder.bind(item, position, itemCount)
    }

    /**
     * 评分统计视图持有者
     */
    class RatingStatisticsViewHolder(
        private val binding: LayoutStatisticsItemBinding,
        private val onItemClick: (RatingStatistics) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Colours are applied once per holder, since recycled holders keep them across binds.
         */
        init {
            binding.tvTitle.setTextColor(ColorManager.getTextColor(binding.root.context))
            binding.tvCount.setTextColor(ColorManager.getDetailTextColor(binding.root.context))
            binding.tvPrice.setTextColor(ColorManager.getDetailTextColor(binding.root.context))
            binding.tvSeparator.setTextColor(ColorManager.getDetailTextColor(binding.root.context))
            binding.ivArrow.setColorFilter(ColorManager.getGray999Color(binding.root.context))
        }

        /**
         * 绑定数据
         */
        fun bind(item: RatingStatistics, position: Int, totalCount: Int) {
            binding.tvTitle.text = item.ratingName
            binding.tvCount.text = item.itemCount.toString()
            // The price text is formatted on each bind, so it follows whatever currency is current
            // when the row is bound.
            binding.tvPrice.text = binding.root.context.formatPriceByCurrentCurrency(item.totalPrice)

            // The totalCount == 1 case must come first, or a lone row would match position == 0
            // and get only a top background. With 3 rows, positions 0, 1 and 2 get top, middle and
            // bottom.
            val backgroundRes = when {
                totalCount == 1 -> R.drawable.card_ripple
                position == 0 -> R.drawable.card_ripple_top
                position == totalCount - 1 -> R.drawable.card_ripple_bottom
                else -> R.drawable.card_ripple_middle
            }
            binding.root.setBackgroundResource(backgroundRes)

            // The listener is replaced on every bind so that a recycled view passes its current
            // item to the callback.
            binding.root.setOnClickListener { onItemClick(item) }
            binding.ivArrow.visibility = View.VISIBLE
        }
    }

    /**
     * [DiffUtil.ItemCallback] 用于高效计算列表更新
     */
    private class DiffCallback : DiffUtil.ItemCallback<RatingStatistics>() {
        override fun areItemsTheSame(oldItem: RatingStatistics, newItem: RatingStatistics): Boolean {
            // rating identifies a row. Two entries with the same rating are treated as the same
            // row, which is updated in place.
            return oldItem.rating == newItem.rating
        }

        override fun areContentsTheSame(oldItem: RatingStatistics, newItem: RatingStatistics): Boolean {
            return oldItem == newItem
        }
    }
}

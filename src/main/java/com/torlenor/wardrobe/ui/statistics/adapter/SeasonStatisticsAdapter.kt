/*
 * Shows per-season statistics as one card of rows, each row giving a localized season title, an
 * item count and a formatted total price. The adapter's bind passes each row its position and the
 * list size, and the holder uses these to choose a top, middle, bottom or full card background.
 * DiffUtil matches rows by seasonValue and rebinds a row when its equals comparison with the new
 * entry fails. A tap on any row passes that row's statistics to onItemClick.
 */
package com.torlenor.wardrobe.ui.statistics.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.SeasonStatistics
import com.torlenor.wardrobe.databinding.LayoutStatisticsItemBinding
import com.torlenor.wardrobe.localization.localizedSeasonMask
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.formatPriceByCurrentCurrency

/**
 * 季节统计列表的数据适配器
 *
 * 负责将每一项季节对应的衣物统计数据（如件数、总价）绑定到 RecyclerView 的各项中。
 *
 * @property onItemClick 点击回调函数。
 *
 * @see ListAdapter
 */
class SeasonStatisticsAdapter(
    private val onItemClick: (SeasonStatistics) -> Unit
) : ListAdapter<SeasonStatistics, SeasonStatisticsAdapter.SeasonStatisticsViewHolder>(DiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeasonStatisticsViewHolder {
        val binding = LayoutStatisticsItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return SeasonStatisticsViewHolder(binding, onItemClick)
    }

    override fun onBindViewHolder(holder: SeasonStatisticsViewHolder, position: Int) {
        val item = getItem(position)
        // itemCount is read at bind time, so rows that stay in place may need rebinding when the
        // list size changes before their backgrounds are correct.
        holder.bind(item, position, itemCount)
    }

    /**
     * 季节统计视图持有者
     */
    class SeasonStatisticsViewHolder(
        private val binding: LayoutStatisticsItemBinding,
        private val onItemClick: (SeasonStatistics) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Colours depend only on the context, so they are applied once when the holder is created.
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

        /**
         * 绑定数据
         */
        fun bind(item: SeasonStatistics, position: Int, totalCount: Int) {
            // The title is produced from seasonValue by localizedSeasonMask rather than taken from
            // a stored name.
            binding.tvTitle.text = binding.root.context.localizedSeasonMask(item.seasonValue)
            binding.tvCount.text = item.itemCount.toString()
            binding.tvPrice.text = binding.root.context.formatPriceByCurrentCurrency(item.totalPrice)

            // A single row gets the full card. Otherwise, with 4 rows, position 0 gets top,
            // positions 1 and 2 get middle, and position 3 gets bottom.
            val backgroundRes = when {
                totalCount == 1 -> R.drawable.card_ripple
                position == 0 -> R.drawable.card_ripple_top
                position == totalCount - 1 -> R.drawable.card_ripple_bottom
                else -> R.drawable.card_ripple_middle
            }
            binding.root.setBackgroundResource(backgroundRes)

            // The click listener is replaced on every bind, so a recycled holder never reports an
            // item it showed earlier.
            binding.root.setOnClickListener { onItemClick(item) }
            binding.ivArrow.visibility = View.VISIBLE
        }
    }

    /**
     * [DiffUtil.ItemCallback] 用于高效计算列表更新
     */
    private class DiffCallback : DiffUtil.ItemCallback<SeasonStatistics>() {
        override fun areItemsTheSame(oldItem: SeasonStatistics, newItem: SeasonStatistics): Boolean {
            // seasonValue is the row's identity. A list with two entries sharing a seasonValue
            // would be seen as the same row by DiffUtil.
            return oldItem.seasonValue == newItem.seasonValue
        }

        override fun areContentsTheSame(oldItem: SeasonStatistics, newItem: SeasonStatistics): Boolean {
            return oldItem == newItem
        }
    }
}

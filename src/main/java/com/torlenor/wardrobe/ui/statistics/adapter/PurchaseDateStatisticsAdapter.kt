/*
 * Displays PurchaseDateStatistics rows in a RecyclerView. Most rows show a period name, an item
 * count and a formatted total price. Three periodId values are handled separately: 100 shows a
 * custom-range title with its count and total, while 101 and 102 show a start or end date read
 * through the getCustomStartDate and getCustomEndDate suppliers. The adapter passes every callback
 * to each holder it creates, and bind uses periodId to choose both the row's content and which
 * callback a click fires. Clicks on 101 or 102 send that id to onDatePickerClick; clicks on any
 * other row send the item to onItemClick.
 */
package com.torlenor.wardrobe.ui.statistics.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.PurchaseDateStatistics
import com.torlenor.wardrobe.databinding.LayoutStatisticsItemBinding
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.formatPriceByCurrentCurrency
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 衣橱时间统计适配器
 */
class PurchaseDateStatisticsAdapter(
    private val onItemClick: (PurchaseDateStatistics) -> Unit,
    private val onDatePickerClick: (periodId: Int) -> Unit = {},
    private val getCustomStartDate: () -> Long = { -1L },
    private val getCustomEndDate: () -> Long = { -1L }
) : ListAdapter<PurchaseDateStatistics, PurchaseDateStatisticsAdapter.PurchaseDateStatisticsViewHolder>(DiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PurchaseDateStatisticsViewHolder {
        val binding = LayoutStatisticsItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        // All holders share the same supplier lambdas, so the custom dates are read when a row is
        // bound and are not stored in the item.
        return PurchaseDateStatisticsViewHolder(binding, onItemClick, onDatePickerClick, getCustomStartDate, getCustomEndDate)
    }

    override fun onBindViewHolder(holder: PurchaseDateStatisticsViewHolder, position: Int) {
        val item = getItem(position)
        // Passing itemCount lets bind choose a top, middle, bottom or single-card background.
        holder.bind(item, position, itemCount)
    }

    class PurchaseDateStatisticsViewHolder(
        private val binding: LayoutStatisticsItemBinding,
        private val onItemClick: (PurchaseDateStatistics) -> Unit,
        private val onDatePickerClick: (Int) -> Unit,
        private val getCustomStartDate: () -> Long,
        private val getCustomEndDate: () -> Long
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            // Colors are applied once per holder, because no branch of bind changes them.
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

        fun bind(item: PurchaseDateStatistics, position: Int, totalCount: Int) {
            // Each branch sets the visibility of tvCount and tvSeparator again because a holder
            // reused from a 101 or 102 row still has them GONE. The 100 and else branches turn
            // them back to VISIBLE.
            when (item.periodId) {
                100 -> {
                    // 自定义时间段
                    binding.tvTitle.setText(R.string.ui_custom_range)
                    binding.tvCount.text = item.itemCount.toString()
                    binding.tvCount.visibility = android.view.View.VISIBLE
                    binding.tvSeparator.visibility = android.view.View.VISIBLE
                    binding.tvPrice.text = binding.root.context.formatPriceByCurrentCurrency(item.totalPrice)
                    binding.ivArrow.visibility = android.view.View.VISIBLE
                }
                101 -> {
                    // 开始时间 - 显示时间选择
                    binding.tvTitle.setText(R.string.ui_start_date)
                    binding.tvCount.visibility = android.view.View.GONE
                    binding.tvSeparator.visibility = android.view.View.GONE

                    // 获取当前的自定义开始日期
                    val customStartDate = getCustomStartDate()
                    // Only a positive timestamp counts as set. The default -1, and also 0, fall
                    // back to the current date minus three years, which is shown only and not
                    // written back.
                    val dateText = if (customStartDate > 0) {
                        // SimpleDateFormat uses the default locale and time zone, so the stored
                        // milliseconds are shown as a local calendar day.
                        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(customStartDate))
                    } else {
                        // 默认显示3年前
                        val calendar = Calendar.getInstance()
                        calendar.add(Calendar.YEAR, -3)
                        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
                    }

                    binding.tvPrice.text = dateText
                    binding.ivArrow.visibility = android.view.View.VISIBLE
                }
                102 -> {
                    // 结束时间 - 显示时间选择
                    binding.tvTitle.setText(R.string.ui_end_date)
                    binding.tvCount.visibility = android.view.View.GONE
                    binding.tvSeparator.visibility = android.view.View.GONE

                    // 获取当前的自定义结束日期
                    val customEndDate = getCustomEndDate()
                    // With no end date set, the row shows today's date, which is likewise only
                    // displayed.
                    val dateText = if (customEndDate > 0) {
                        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(customEndDate))
                    } else {
                        // 默认显示今天
                        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
                    }

                    // The date goes into tvPrice, the same text view that other rows use for their
                    // total.
                    binding.tvPrice.text = dateText
                    binding.ivArrow.visibility = android.view.View.VISIBLE
                }
                else -> {
                    // 普通时间段
                    binding.tvTitle.text = item.periodName
                    binding.tvCount.text = item.itemCount.toString()
                    binding.tvCount.visibility = android.view.View.VISIBLE
                    binding.tvSeparator.visibility = android.view.View.VISIBLE
                    binding.tvPrice.text = binding.root.context.formatPriceByCurrentCurrency(item.totalPrice)
                    binding.ivArrow.visibility = android.view.View.VISIBLE
                }
            }
            
            // 设置背景资源 - 根据位置和总数设置不同的背景样式
            val backgroundResId = when {
                // The checks run in order, so one row gets full rounding; in a list of 4, position
                // 0 gets top, 3 gets bottom, and 1 and 2 get middle.
                totalCount == 1 -> R.drawable.card_ripple // 单个项目，全圆角
                position == 0 -> R.drawable.card_ripple_top // 第一个项目，顶部圆角
                position == totalCount - 1 -> R.drawable.card_ripple_bottom // 最后一个项目，底部圆角
                else -> R.drawable.card_ripple_middle // 中间项目，无圆角
            }
            // The background is set on every bind because recycled holders move between positions.
            binding.root.setBackgroundResource(backgroundResId)

            // 设置点击事件
            binding.root.setOnClickListener {
                // periodId is read from the item captured at bind time. Rows with 100 go to
                // onItemClick in the same way as ordinary periods.
                if (item.periodId == 101 || item.periodId == 102) {
                    // 时间选择项 - 触发日期选择器
                    onDatePickerClick(item.periodId)
                } else {
                    // 普通统计项
                    onItemClick(item)
                }
            }
        }
    }

    private class DiffCallback : DiffUtil.ItemCallback<PurchaseDateStatistics>() {
        override fun areItemsTheSame(oldItem: PurchaseDateStatistics, newItem: PurchaseDateStatistics): Boolean {
            // Rows are identified by periodId alone, so the diff treats two entries that share an
            // id as the same row.
            return oldItem.periodId == newItem.periodId
        }

        override fun areContentsTheSame(oldItem: PurchaseDateStatistics, newItem: PurchaseDateStatistics): Boolean {
            // Content equality uses the model's equals, and only a change there causes the row to
            // be rebound.
            return oldItem == newItem
        }
    }
}

/*
 * Shows the statistics overview entries as rows that are grouped into cards. Neighbouring items
 * that share a groupId form one card. Each row picks a rounded background from whether it starts
 * or ends its group, and every group after the first gets a top gap. Binding reads the
 * neighbouring rows from currentList, so a group is only drawn as one card when its items sit next
 * to each other in the submitted list. A tap on the row, its title container or its title runs the
 * item's own action.
 */
package com.torlenor.wardrobe.ui.statistics.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.StatisticsOverviewItem
import com.torlenor.wardrobe.databinding.LayoutSimpleListItemBinding
import com.torlenor.wardrobe.utils.ColorManager

// 统计总览列表适配器
class StatisticsOverviewAdapter : ListAdapter<StatisticsOverviewItem, StatisticsOverviewAdapter.StatisticsOverviewViewHolder>(DiffCallback()) {

    /**
     * The view is inflated with attachToRoot false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StatisticsOverviewViewHolder {
        val binding = LayoutSimpleListItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return StatisticsOverviewViewHolder(binding)
    }

    override fun onBindViewHolder(holder: StatisticsOverviewViewHolder, position: Int) {
        val item = getItem(position)
        // The adapter is passed so the holder can look at the previous and next items in
        // currentList when it works out the group borders.
        holder.bind(item, position, this)
    }

    private class DiffCallback : DiffUtil.ItemCallback<StatisticsOverviewItem>() {
        override fun areItemsTheSame(oldItem: StatisticsOverviewItem, newItem: StatisticsOverviewItem): Boolean {
            // Rows with the same id count as the same entry, so a changed entry is animated as an
            // update and not as a removal plus an insertion.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: StatisticsOverviewItem, newItem: StatisticsOverviewItem): Boolean {
            // Content equality relies on the equals of StatisticsOverviewItem; only rows that are
            // not equal get rebound.
            return oldItem == newItem
        }
    }

    class StatisticsOverviewViewHolder(private val binding: LayoutSimpleListItemBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * The colours do not depend on the item, so they are applied once when the holder is
         * created and not on every bind.
         */
        init {
            // 设置颜色
            setupColors()
        }

        private fun setupColors() {
            // 设置标题颜色
            binding.tvTitle.setTextColor(ColorManager.getTextColor(binding.root.context))

            // 设置箭头颜色
            binding.ivArrow.setColorFilter(ColorManager.getGray999Color(binding.root.context))
        }

        /**
         * For example, groupIds [A, A, B] give position 0 the top drawable, position 1 the bottom
         * drawable, and position 2 the full card with a top margin, because it both starts and
         * ends its group and is not the first row.
         */
        fun bind(item: StatisticsOverviewItem, position: Int, adapter: StatisticsOverviewAdapter) {
            // 绑定标题
            binding.tvTitle.text = item.title

            // 确定是否是组的开始和结束
            val itemCount = adapter.itemCount

            // 获取当前组ID
            val groupId = item.groupId

            // 判断是否是组的第一个项目
            val isGroupStart = position == 0 || adapter.currentList[position - 1].groupId != groupId

            // 判断是否是组的最后一个项目
            val isGroupEnd = position == itemCount - 1 || adapter.currentList[position + 1].groupId != groupId

            // 设置背景
            val backgroundResId = when {
                // 组内只有一个项目时
                isGroupStart && isGroupEnd -> R.drawable.card_ripple
                // 组的第一个项目
                isGroupStart -> R.drawable.card_ripple_top
                // 组的最后一个项目
                isGroupEnd -> R.drawable.card_ripple_bottom
                // 组的中间项目
                else -> R.drawable.card_ripple_middle
            }

            // 应用背景
            binding.root.setBackgroundResource(backgroundResId)

            // 只为非首个组的开始项目设置顶部间距
            val params = binding.root.layoutParams as ViewGroup.MarginLayoutParams
            // Recycled views keep their old margin, so the else branch must reset it to 0. The 16
            // dp gap is turned into pixels, so a density of 2.0 gives 32 px.
            if (isGroupStart && position > 0) {
                // 为组的开始添加顶部间距
                params.topMargin = (16 * binding.root.resources.displayMetrics.density).toInt()
            } else {
                params.topMargin = 0
            }
            // Assigning the params again makes the view lay itself out with the new margin.
            binding.root.layoutParams = params

            // 点击事件
            binding.root.setOnClickListener {
                // The row, the title container and the title each get a listener, so a tap runs
                // the same action whichever of these views receives it.
                item.action()
            }

            // 显示箭头
            binding.ivArrow.visibility = android.view.View.VISIBLE

            // 不需要编辑和删除按钮
            binding.ivEdit.visibility = android.view.View.GONE
            // Edit and delete are not used on overview rows, so they are hidden on every bind.
            binding.ivDelete.visibility = android.view.View.GONE

            binding.llTitleContainer.setOnClickListener {
                item.action()
            }

            binding.tvTitle.setOnClickListener {
                item.action()
            }

            // Removing the container's own background lets the root's card drawable show through.
            binding.llTitleContainer.background = null
        }
    }
}

/*
 * Shows a fixed list of wardrobe management entries as titled card rows, and sends every tap to
 * one callback. submitList replaces the whole list and redraws every row. Unlike the color list,
 * each row's card shape comes from the item's own backgroundType rather than from its position.
 * Only the bottom margin is derived from position, and the count view is always hidden.
 */
package com.torlenor.wardrobe.ui.optionsmanagement.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.ItemOptionsManagementBinding
import com.torlenor.wardrobe.ui.optionsmanagement.model.OptionsManagementItem
import com.torlenor.wardrobe.ui.profile.model.BackgroundType
import com.torlenor.wardrobe.utils.ColorManager

/**
 * 选项管理适配器
 * 用于显示衣橱管理选项列表，使用ItemOptionsManagementBinding视图绑定
 */
class OptionsManagementAdapter(
    private val onItemClick: (OptionsManagementItem) -> Unit
) : RecyclerView.Adapter<OptionsManagementAdapter.ViewHolder>() {

    /**
     * Replaced as a whole by submitList; nothing else in the adapter modifies it.
     */
    private val items = mutableListOf<OptionsManagementItem>()

    /**
     * 提交数据列表
     * @param list 新的数据列表
     */
    fun submitList(list: List<OptionsManagementItem>?) {
        items.clear()
        // A null list leaves the adapter empty instead of keeping the old entries.
        list?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    /**
     * 获取指定位置的数据项
     * @param position 位置
     * @return 数据项
     */
    fun getItem(position: Int): OptionsManagementItem {
        // There is no bounds check, so an index outside 0 until items.size throws
        // IndexOutOfBoundsException.
        return items[position]
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row view itself; the parent is still
        // passed so the layout params are built for it.
        val binding = ItemOptionsManagementBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The callback is passed in on each bind rather than stored in the holder.
        holder.bind(getItem(position), onItemClick, position, itemCount)
    }

    /**
     * 视图持有者类，用于缓存视图引用
     * @param binding 视图绑定对象
     */
    class ViewHolder(private val binding: ItemOptionsManagementBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * 绑定数据到视图
         * @param item 数据项
         * @param onItemClick 点击事件回调
         */
        fun bind(
            item: OptionsManagementItem,
            onItemClick: (OptionsManagementItem) -> Unit,
            position: Int,
            totalCount: Int
        ) {
            // 清除点击监听器，避免复用问题
            binding.root.setOnClickListener(null)
            // 设置标题
            binding.tvTitle.setText(item.titleRes)
            // 隐藏计数视图
            binding.tvCount.visibility = View.GONE
            // 设置点击事件
            binding.root.setOnClickListener {
                // Captures this bind's item, so a recycled holder always reports the entry it
                // currently shows.
                onItemClick(item)
            }
            // 设置卡片背景，根据背景类型
            setupBackground(item.backgroundType)
            // 设置容器间距
            setupMargins(position, totalCount)
            // 设置颜色值
            setupColors()
        }

        /**
         * 设置卡片背景，根据背景类型
         * @param backgroundType 背景类型
         */
        private fun setupBackground(backgroundType: BackgroundType) {
            // The item chooses its own card piece, so the group only looks continuous if the
            // caller assigns TOP, MIDDLE and BOTTOM in list order.
            val resId = when (backgroundType) {
                BackgroundType.SINGLE -> R.drawable.card_background
                BackgroundType.TOP -> R.drawable.card_background_top
                BackgroundType.MIDDLE -> R.drawable.card_background_middle
                BackgroundType.BOTTOM -> R.drawable.card_background_bottom
            }
            binding.root.setBackgroundResource(resId)
        }

        /**
         * 设置容器间距
         */
        private fun setupMargins(position: Int, totalCount: Int) {
            // The cast assumes margin-capable layout params and throws ClassCastException for any
            // other type.
            val layoutParams = binding.root.layoutParams as ViewGroup.MarginLayoutParams
            
            // 获取统一的间距
            val spacing = binding.root.context.resources.getDimensionPixelSize(R.dimen.card_group_spacing)
            
            // 最后一项下方添加间距
            layoutParams.topMargin = 0
            // With 3 entries, only position 2 gets card_group_spacing below it; the other rows
            // have top and bottom margins of 0, so the cards sit flush against each other.
            layoutParams.bottomMargin = if (position != totalCount - 1) 0 else spacing
            
            // Setting the params again requests a layout so the new margins take effect; the
            // horizontal margins stay as the layout defines them.
            binding.root.layoutParams = layoutParams
        }
        
        /**
         * 设置颜色值
         */
        private fun setupColors() {
            // These colors are applied on every bind, although they depend only on the context.
            val context = binding.root.context
            
            // 设置标题颜色
            binding.tvTitle.setTextColor(ColorManager.getTextColor(context))
            // 设置计数颜色
            binding.tvCount.setTextColor(ColorManager.getDetailTextColor(context))
            // 设置箭头颜色
            binding.ivArrow.setColorFilter(ColorManager.getGray999Color(context))
        }
    }
}

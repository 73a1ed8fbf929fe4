/*
 * Shows a flat list of brand statistics as one grouped card, with each row showing a localized
 * brand name and its item count. submitList copies the given list into the adapter's own list, and
 * setEditMode flips a flag. Both then rebind every row through notifyDataSetChanged.
 * onBindViewHolder passes each row's position and the total count, so the ViewHolder can pick a
 * top, middle, bottom or single card background and outer margins. The ViewHolder reads isEditMode
 * to decide whether the delete icon shows and whether a tap on the row edits.
 */
package com.torlenor.wardrobe.ui.optionsmanagement.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.BrandStatistics
import com.torlenor.wardrobe.databinding.LayoutSimpleListItemBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.ui.profile.model.BackgroundType
import com.torlenor.wardrobe.utils.ColorManager

/**
 * 品牌管理适配器
 * 直接显示品牌名称列表，用于品牌管理页面
 */
class BrandManagementAdapter(
    private val onEditClick: (BrandStatistics) -> Unit,
    private val onDeleteClick: (BrandStatistics) -> Unit
) : RecyclerView.Adapter<BrandManagementAdapter.ViewHolder>() {

    /**
     * The inner ViewHolder reads this flag at bind time, and the root click lambda reads it again
     * at click time, so a tap sees the current value even before the row is rebound.
     */
    private var isEditMode = false
    /**
     * submitList copies elements into this list, so later changes to the caller's list do not show
     * until it is submitted again.
     */
    private val items = mutableListOf<BrandStatistics>()

    fun setEditMode(editMode: Boolean) {
        isEditMode = editMode
        // A full refresh is needed because every visible row's delete icon and click handling
        // depend on the flag.
        notifyDataSetChanged()
    }

    /**
     * A null list simply empties the adapter.
     */
    fun submitList(list: List<BrandStatistics>?) {
        items.clear()
        list?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    fun getItem(position: Int): BrandStatistics = items[position]

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = LayoutSimpleListItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        // The total count is passed because a row's background and margins depend on whether it is
        // first, last or alone. Refreshing the whole list keeps those styles right after items are
        // added or removed.
        holder.bind(item, position, itemCount)
    }

    /**
     * The class is declared inner so it can reach the adapter's isEditMode and callbacks.
     */
    inner class ViewHolder(private val binding: LayoutSimpleListItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(brandStatistics: BrandStatistics, position: Int, totalCount: Int) {
            // 设置标题（品牌名称）
            binding.tvTitle.text = localizedSystemName(
                binding.root.context,
                brandStatistics.systemKey,
                brandStatistics.brandName
            )

            // 设置物品数量显示（只显示数字）
            binding.tvCount.text = brandStatistics.itemCount.toString()

            // 设置分组背景样式
            setupGroupBackground(position, totalCount)
            
            // 设置外边距，保证分组之间有间隔
            setupMargins(position, totalCount)

            // 设置文字颜色（使用ColorManager处理自动颜色）
            binding.tvTitle.setTextColor(ColorManager.getTextColor(binding.root.context))
            binding.tvCount.setTextColor(ColorManager.getDetailTextColor(binding.root.context))

            // 根据编辑模式控制删除按钮显示
            setupEditMode(brandStatistics)
            
            // 显示编辑图标
            binding.ivEdit.visibility = View.VISIBLE
            
            // 设置点击事件
            binding.root.setOnClickListener {
                // In edit mode a tap on the row body does nothing. A tap on the title container
                // still edits, because setupEditMode gives that child its own listener, which
                // takes the tap.
                if (!isEditMode) {
                    onEditClick(brandStatistics)
                }
            }
        }
        
        private fun setupEditMode(brandStatistics: BrandStatistics) {
            // 设置删除按钮
            binding.ivDelete.apply {
                if (isEditMode) {
                    visibility = View.VISIBLE
                    setOnClickListener {
                        onDeleteClick(brandStatistics)
                    }
                } else {
                    visibility = View.GONE
                    // Clearing the listener means a recycled view keeps no delete handler from an
                    // earlier bind.
                    setOnClickListener(null)
                }
            }
            
            // 隐藏箭头
            binding.ivArrow.apply {
                visibility = View.GONE
                setOnClickListener(null)
            }
            
            // 点击标题也可以编辑品牌
            binding.llTitleContainer.setOnClickListener {
                onEditClick(brandStatistics)
            }
        }

        /**
         * 设置分组背景样式
         */
        private fun setupGroupBackground(position: Int, totalCount: Int) {
            // SINGLE is checked first because a lone item at position 0 is both first and last.
            // With 3 items, positions 0, 1 and 2 get TOP, MIDDLE and BOTTOM.
            val backgroundType = when {
                totalCount == 1 -> BackgroundType.SINGLE
                position == 0 -> BackgroundType.TOP
                position == totalCount - 1 -> BackgroundType.BOTTOM
                else -> BackgroundType.MIDDLE
            }

            val backgroundResId = when (backgroundType) {
                BackgroundType.SINGLE -> R.drawable.card_background
                BackgroundType.TOP -> R.drawable.card_background_top
                BackgroundType.MIDDLE -> R.drawable.card_background_middle
                BackgroundType.BOTTOM -> R.drawable.card_background_bottom
            }

            binding.root.setBackgroundResource(backgroundResId)
        }

        /**
         * 设置外边距，保证分组之间有间隔
         */
        private fun setupMargins(position: Int, totalCount: Int) {
            // The cast works because the view was inflated with the RecyclerView as parent, and
            // RecyclerView.LayoutParams extends MarginLayoutParams.
            val layoutParams = binding.root.layoutParams as ViewGroup.MarginLayoutParams
            val context = binding.root.context
            val spacing = context.resources.getDimensionPixelSize(R.dimen.card_group_spacing)
            val horizontalMargin = context.resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)
            
            // 设置上下外边距
            layoutParams.topMargin = if (position == 0) spacing else 0
            layoutParams.bottomMargin = if (position == totalCount - 1) spacing else 0
            
            // 设置水平外边距
            layoutParams.leftMargin = horizontalMargin
            layoutParams.rightMargin = horizontalMargin
            
            // Assigning the params back makes the view lay itself out again with the new margins.
            binding.root.layoutParams = layoutParams
        }
    }
}

/*
 * Shows a flat list of main categories, each followed by its subcategories when it is expanded,
 * with a separate view holder for each of the two kinds of row. Clicks never set selection here;
 * they are passed to CategoryInteractionListener, which owns the selection state. Expand taps flip
 * isExpanded on the shared item object, animate the arrow and then tell the listener. The notify
 * helpers only signal RecyclerView, so the items list must already hold the new rows, for example
 * from getFlattenedItems passed to updateData, before they are called.
 */
package com.torlenor.wardrobe.ui.common.dialogs.adapter

import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.ItemCategoryMainBinding
import com.torlenor.wardrobe.databinding.ItemCategorySubBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.ui.common.dialogs.model.CategoryItem
import com.torlenor.wardrobe.ui.common.dialogs.model.CategorySelectionMode
import com.torlenor.wardrobe.ui.common.dialogs.model.MainCategoryItem
import com.torlenor.wardrobe.ui.common.dialogs.model.SubCategoryItem
import com.torlenor.wardrobe.utils.ColorManager

/**
 * 分类选择器RecyclerView适配器
 * 支持主分类展开子分类的结构，使用ViewBinding实现
 */
class CategoryPickerAdapter(
    private val selectionMode: CategorySelectionMode,
    private val interactionListener: CategoryInteractionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    
    /**
     * View type codes returned by getItemViewType and matched again in onCreateViewHolder to pick
     * the binding and holder.
     */
    companion object {
        private const val TYPE_MAIN_CATEGORY = 0
        private const val TYPE_SUB_CATEGORY = 1
    }
    
    /**
     * Rows currently shown; position indexes into this list and are used by every bind and notify
     * call.
     */
    private val items = mutableListOf<CategoryItem>()
    
    /**
     * 更新数据
     */
    fun updateData(newItems: List<CategoryItem>) {
        // The adapter keeps its own list, so later changes to the passed list's structure do not
        // show up until the next update, though the item objects themselves are shared and mutated
        // in place.
        items.clear()
        items.addAll(newItems)
        // Full refresh: every visible row is rebound.
        notifyDataSetChanged()
    }
    
    /**
     * 获取展开后的扁平数据
     */
    fun getFlattenedItems(mainCategories: List<MainCategoryItem>): List<CategoryItem> {
        // Does not touch the adapter's list. For example, A expanded with subs a1 and a2, then B
        // collapsed, gives [A, a1, a2, B].
        val flattenedItems = mutableListOf<CategoryItem>()
        mainCategories.forEach { mainCategory ->
            flattenedItems.add(mainCategory)
            if (mainCategory.isExpanded) {
                flattenedItems.addAll(mainCategory.subCategories)
            }
        }
        return flattenedItems
    }
    
    override fun getItemViewType(position: Int): Int {
        // This when has no else branch, so these two cases cover every CategoryItem.
        return when (items[position]) {
            is MainCategoryItem -> TYPE_MAIN_CATEGORY
            is SubCategoryItem -> TYPE_SUB_CATEGORY
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_MAIN_CATEGORY -> {
                val binding = ItemCategoryMainBinding.inflate(inflater, parent, false)
                MainCategoryViewHolder(binding)
            }
            TYPE_SUB_CATEGORY -> {
                val binding = ItemCategorySubBinding.inflate(inflater, parent, false)
                SubCategoryViewHolder(binding)
            }
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts hold because the holder type was chosen by getItemViewType for the same
        // position.
        val item = items[position]
        when (holder) {
            is MainCategoryViewHolder -> holder.bind(item as MainCategoryItem, position)
            is SubCategoryViewHolder -> holder.bind(item as SubCategoryItem, position)
        }
    }

    override fun getItemCount(): Int = items.size
    
    /**
     * 主分类项ViewHolder
     */
    inner class MainCategoryViewHolder(
        private val binding: ItemCategoryMainBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Holders are recycled, so all views and listeners are set again on every bind, and the
         * click lambdas capture the position given at bind time.
         */
        fun bind(item: MainCategoryItem, position: Int) {
            // 设置主分类名称
            binding.tvCategoryName.text = localizedSystemName(binding.root.context, item.classModel)
            
            // 设置颜色
            setupColors()
            
            // 设置展开图标状态
            updateExpandIcon(item.isExpanded)
            
            // 设置选择状态
            updateSelectionState(item.isSelected)
            
            // 设置点击监听
            setupClickListeners(item, position)
        }
        
        /**
         * 设置文本颜色
         */
        private fun setupColors() {
            val context = binding.root.context
            val textColor = ColorManager.getTextColor(context)
            binding.tvCategoryName.setTextColor(textColor)
            binding.ivExpand.setColorFilter(textColor)
        }
        
        /**
         * 更新展开图标状态
         */
        private fun updateExpandIcon(isExpanded: Boolean) {
            // Sets the angle directly on bind, using the same end values that animateExpandIcon
            // animates to.
            val rotation = if (isExpanded) 90f else 0f
            binding.ivExpand.rotation = rotation
        }
        
        /**
         * 更新选择状态
         */
        private fun updateSelectionState(isSelected: Boolean) {
            // The indicator stays visible in both states; only its drawable changes.
            binding.ivSelected.visibility = View.VISIBLE
            binding.ivSelected.setImageResource(
                if (isSelected) R.drawable.ic_radio_button_selected 
                else R.drawable.ic_radio_button_unselected
            )
        }
        
        /**
         * 设置点击监听
         */
        private fun setupClickListeners(item: MainCategoryItem, position: Int) {
            // 展开区域点击事件
            binding.llExpandArea.setOnClickListener {
                handleExpandAreaClick(item, position)
            }
            
            // 选择区域点击事件
            binding.llSelectionArea.setOnClickListener {
                handleSelectionAreaClick(item, position)
            }
            
            // 整个项目不应该响应点击，只有特定区域可以点击
            binding.root.setOnClickListener(null)
            // With the root not clickable, only the expand and selection areas respond to taps.
            binding.root.isClickable = false
        }
        
        /**
         * 处理展开区域点击
         */
        private fun handleExpandAreaClick(item: MainCategoryItem, position: Int) {
            // In SINGLE mode, a tap that cannot expand or collapse selects the main category
            // instead. In MULTIPLE mode the same tap does nothing.
            when (selectionMode) {
                CategorySelectionMode.SINGLE -> {
                    if (item.subCategories.isNotEmpty() && canToggleExpand(item)) {
                        // 有子分类且允许切换展开状态：切换展开状态
                        item.isExpanded = !item.isExpanded
                        // Animates only after the flip, so the target angle matches the new state,
                        // and the listener sees the updated isExpanded.
                        animateExpandIcon(item.isExpanded)
                        interactionListener.onMainCategoryToggleExpand(item, position)
                    } else {
                        // 没有子分类或不允许切换展开：直接选择父分类
                        interactionListener.onMainCategoryToggleSelection(item, position)
                    }
                }
                CategorySelectionMode.MULTIPLE -> {
                    // 需要检查是否可以切换展开状态
                    if (item.subCategories.isNotEmpty() && canToggleExpand(item)) {
                        item.isExpanded = !item.isExpanded
                        animateExpandIcon(item.isExpanded)
                        interactionListener.onMainCategoryToggleExpand(item, position)
                    }
                }
            }
        }
        
        /**
         * 处理选择区域点击
         */
        private fun handleSelectionAreaClick(item: MainCategoryItem, position: Int) {
            // Both modes currently forward the tap to the same listener call.
            when (selectionMode) {
                CategorySelectionMode.SINGLE -> {
                    // 单选模式：点击选择按钮选择父分类
                    interactionListener.onMainCategoryToggleSelection(item, position)
                }
                CategorySelectionMode.MULTIPLE -> {
                    interactionListener.onMainCategoryToggleSelection(item, position)
                }
            }
        }
        
        /**
         * 检查是否可以切换展开状态（收起时要求没有子分类被选中）
         */
        private fun canToggleExpand(item: MainCategoryItem): Boolean {
            // Example: an expanded item with one selected sub returns false, so it stays open. In
            // SINGLE mode that tap then selects the main category instead.
            if (!item.isExpanded) {
                return true // 展开时总是允许
            }
            
            // 收起时检查是否有子分类被选中
            return !item.subCategories.any { it.isSelected }
        }
        
        /**
         * 动画展开图标
         */
        private fun animateExpandIcon(isExpanded: Boolean) {
            val rotation = if (isExpanded) 90f else 0f
            // Animates from the current rotation to the target over 200 ms. A later rebind sets
            // the final angle directly.
            ObjectAnimator.ofFloat(binding.ivExpand, "rotation", rotation).apply {
                duration = 200
                start()
            }
        }
    }
    
    /**
     * 子分类项ViewHolder
     */
    inner class SubCategoryViewHolder(
        private val binding: ItemCategorySubBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        
        fun bind(item: SubCategoryItem, position: Int) {
            // 设置子分类名称
            binding.tvSubCategoryName.text = localizedSystemName(binding.root.context, item.subClassModel)
            
            // 设置颜色
            setupColors()
            
            // 设置选择状态
            updateSelectionState(item.isSelected)
            
            // 设置点击监听
            binding.root.setOnClickListener {
                // Sends the position captured at bind time, not the adapter's current position.
                interactionListener.onSubCategoryToggleSelection(item, position)
            }
        }
        
        /**
         * 设置文本颜色
         */
        private fun setupColors() {
            val context = binding.root.context
            val textColor = ColorManager.getTextColor(context)
            binding.tvSubCategoryName.setTextColor(textColor)
        }
        
        /**
         * 更新选择状态
         */
        private fun updateSelectionState(isSelected: Boolean) {
            // As for main rows, the indicator always shows and only its image reflects isSelected.
            binding.ivSelected.visibility = View.VISIBLE
            binding.ivSelected.setImageResource(
                if (isSelected) R.drawable.ic_radio_button_selected 
                else R.drawable.ic_radio_button_unselected
            )
        }
    }
    
    /**
     * 通知主分类展开
     */
    fun notifyMainCategoryExpanded(mainCategoryPosition: Int, insertedCount: Int) {
        // The inserted subcategory rows start just after the main row. For example, a main at 3
        // with 2 subs reports rows 4 and 5; a count of zero sends no notification.
        if (insertedCount > 0) {
            notifyItemRangeInserted(mainCategoryPosition + 1, insertedCount)
        }
    }
    
    fun notifyMainCategoryCollapsed(mainCategoryPosition: Int, removedCount: Int) {
        if (removedCount > 0) {
            // The removed range likewise starts right after the main row, and a count of zero is
            // skipped.
            notifyItemRangeRemoved(mainCategoryPosition + 1, removedCount)
        }
    }
    
    fun notifySelectionChanged(position: Int) {
        // Rebinds that single row so its selection indicator reflects the item's current
        // isSelected.
        notifyItemChanged(position)
    }
    
    /**
     * 通知多个项目选择状态变化
     */
    fun notifyMultipleSelectionChanged(positions: List<Int>) {
        // Positions outside 0 until itemCount, such as -1, are skipped silently instead of being
        // passed to RecyclerView.
        positions.forEach { position ->
            if (position >= 0 && position < itemCount) {
                notifyItemChanged(position)
            }
        }
    }
}

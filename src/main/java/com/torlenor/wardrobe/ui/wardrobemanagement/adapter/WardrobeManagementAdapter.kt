/*
 * Binds a list of wardrobe statistics to card-style rows and lets the user reorder them by
 * dragging. Two copies of the data are kept: items changes only through submitList, while
 * mutableList is swapped in place during a drag. Rows are bound from mutableList, so the screen
 * shows the dragged order, and that order is handed to onItemMoved when the drag ends. Edit mode
 * is read during binding to show the edit and delete icons and to choose what a row tap does.
 * Drags take effect only after enableDragSort has attached a touch helper.
 */
package com.torlenor.wardrobe.ui.wardrobemanagement.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.WardrobeStatistics
import com.torlenor.wardrobe.databinding.LayoutWardrobeListItemBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.ui.common.dragsort.DragTouchHelper
import com.torlenor.wardrobe.ui.common.dragsort.ItemMoveCallback
import com.torlenor.wardrobe.ui.profile.model.BackgroundType
import com.torlenor.wardrobe.utils.ColorManager
import java.util.Collections

/**
 * 衣橱管理适配器
 * 用于衣橱管理的RecyclerView项展示，支持拖动排序和编辑删除功能，使用内部ViewHolder实现
 */
class WardrobeManagementAdapter(
    // 单击列表项时回调，未设置时按编辑处理
    private val onItemClick: ((item: WardrobeStatistics) -> Unit)? = null,
    // 编辑按钮回调：点击编辑按钮时触发
    private val onEditClick: (item: WardrobeStatistics) -> Unit,
    // 删除按钮回调：点击删除按钮时触发
    private val onDeleteClick: (item: WardrobeStatistics) -> Unit
) : RecyclerView.Adapter<WardrobeManagementAdapter.ViewHolder>(), ItemMoveCallback {

    // 当前列表项数据
    private val items = mutableListOf<WardrobeStatistics>()

    // 临时存储用于拖动排序的数据
    private val mutableList = mutableListOf<WardrobeStatistics>()

    // 是否启用拖动排序
    private var isDragSortEnabled = false

    // ItemTouchHelper实例
    private var itemTouchHelper: ItemTouchHelper? = null

    // 拖动排序完成回调
    private var onItemMoved: ((List<WardrobeStatistics>) -> Unit)? = null

    // 是否显示前进箭头
    private var showArrow = false

    // 是否为编辑模式
    private var isEditMode = false

    /**
     * 设置编辑模式
     * @param editMode 是否为编辑模式
     */
    fun setEditMode(editMode: Boolean) {
        // Rows are redrawn only on a real change. Rebinding is needed because bind reads
        // isEditMode for icon visibility and for the click action.
        if (isEditMode != editMode) {
            isEditMode = editMode
            // 编辑模式状态变化时刷新所有item
            notifyItemRangeChanged(0, itemCount)
        }
    }

    /**
     * 设置是否显示前进箭头
     * @param show 是否显示
     */
    fun setShowArrow(show: Boolean) {
        if (showArrow != show) {
            showArrow = show
            notifyItemRangeChanged(0, itemCount)
        }
    }

    /**
     * 启用拖动排序
     * @param recyclerView 关联的RecyclerView
     * @param onItemMoved 拖动排序完成回调
     */
    fun enableDragSort(recyclerView: RecyclerView, onItemMoved: (List<WardrobeStatistics>) -> Unit) {
        isDragSortEnabled = true
        this.onItemMoved = onItemMoved
        // This adapter is passed in as the ItemMoveCallback, so drag gestures arrive at onItemMove
        // and onItemEndDrag below.
        val callback = DragTouchHelper(this)
        itemTouchHelper = ItemTouchHelper(callback).apply {
            attachToRecyclerView(recyclerView)
        }
    }

    /**
     * 禁用拖动排序
     */
    fun disableDragSort() {
        isDragSortEnabled = false
        onItemMoved = null
        // Detaching with null stops drag gestures on the RecyclerView before the helper reference
        // is dropped.
        itemTouchHelper?.attachToRecyclerView(null)
        itemTouchHelper = null
    }

    /**
     * 提交新的列表数据
     * @param list 新的列表数据
     */
    fun submitList(list: List<WardrobeStatistics>?) {
        // Both lists are rebuilt from the same source, so they start in identical order and size.
        // A null list leaves the adapter empty.
        items.clear()
        mutableList.clear()
        list?.let {
            items.addAll(it)
            mutableList.addAll(it)
        }
        notifyDataSetChanged()
    }

    /**
     * 获取指定位置的列表项数据
     * @param position 数据位置
     * @return 列表项数据
     */
    fun getItem(position: Int): WardrobeStatistics {
        // Reads from items, which keeps the last submitted order. The dragged order exists only in
        // mutableList until a new list is submitted.
        return items[position]
    }

    override fun getItemCount(): Int = items.size

    // 实现ItemMoveCallback方法
    override fun onItemStartDrag(viewHolder: RecyclerView.ViewHolder) {}

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // Moves whose positions lie past the end of mutableList are refused and report false.
        // Example: dragging row 0 onto row 1 swaps those two entries and moves one view.
        if (fromPosition < mutableList.size && toPosition < mutableList.size) {
            // 执行交换
            Collections.swap(mutableList, fromPosition, toPosition)
            notifyItemMoved(fromPosition, toPosition)
            return true
        }
        return false
    }

    /**
     * Every row is rebound after the drop because the background shape and the last-row margin
     * depend on position and are stale after notifyItemMoved. The callback gets a copy, so later
     * drags don't alter a list it holds.
     */
    override fun onItemEndDrag(viewHolder: RecyclerView.ViewHolder) {
        // 拖动结束后刷新所有item的位置
        notifyItemRangeChanged(0, itemCount)
        // 创建一个新的List副本并传递给回调，避免暴露可变列表
        val reorderedList = mutableList.toList()
        onItemMoved?.invoke(reorderedList)
    }

    /**
     * 创建ViewHolder
     * @param parent 父视图组
     * @param viewType 视图类型
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Not attached to the parent here, because RecyclerView adds the row view itself.
        val binding = LayoutWardrobeListItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    /**
     * 绑定ViewHolder数据
     * @param holder ViewHolder实例
     * @param position 数据位置
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // 优先使用mutableList获取数据，它反映了拖动排序后的最新顺序
        val currentItem = if (position < mutableList.size) {
            // After submitList both lists have the same size, so rows normally come from
            // mutableList. The fallback to items covers only positions beyond mutableList.
            mutableList[position]
        } else {
            items[position]
        }
        // The total count is passed so the holder can work out its background shape and bottom
        // margin.
        holder.bind(currentItem, position, itemCount)
    }

    /**
     * 衣橱列表项ViewHolder，内部类
     */
    inner class ViewHolder(private val binding: LayoutWardrobeListItemBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * 绑定列表项数据
         * @param item 列表项数据
         * @param position 项目位置
         * @param totalCount 列表总项目数
         */
        fun bind(item: WardrobeStatistics, position: Int, totalCount: Int) {
            // 基础设置
            binding.tvTitle.text = binding.root.context.localizedSystemName(
                item.systemKey,
                item.wardrobeName.orEmpty()
            )

            // 分组背景设置
            setupGroupBackground(position, totalCount)

            // 最后一项底部间距
            setupMargins(position, totalCount)

            // 颜色设置
            setupColors()
            // 编辑模式设置
            setupEditMode()
            // 特殊元素设置
            setupWardrobeSpecialElements(item)

            // The title area always triggers edit, whatever the mode.
            binding.llTitleContainer.setOnClickListener {
                onEditClick(item)
            }

            binding.root.setOnClickListener {
                if (isEditMode) {
                    onEditClick(item)
                } else {
                    // Outside edit mode a row tap goes to onItemClick, or falls back to
                    // onEditClick when no onItemClick was given.
                    onItemClick?.invoke(item) ?: onEditClick(item)
                }
            }
        }

        /**
         * 设置衣橱特殊元素
         * @param item 列表项数据
         */
        private fun setupWardrobeSpecialElements(item: WardrobeStatistics) {
            // 设置主衣橱图标
            binding.ivMainWardrobe.visibility = if (item.isMain) {
                View.VISIBLE
            } else {
                View.GONE
            }

            // 设置编辑图标显示
            binding.ivEdit.visibility = if (isEditMode) {
                View.VISIBLE
            } else {
                View.GONE
            }

            // 设置当前标识显示
            binding.tvCurrentLabel.visibility = if (item.isCurrent) {
                View.VISIBLE
            } else {
                View.GONE
            }

            // 设置删除图标显示（非主衣橱且为编辑模式时才显示）
            binding.ivDelete.visibility = if (isEditMode && !item.isMain) {
                View.VISIBLE
            } else {
                View.GONE
            }

            // 设置删除按钮点击事件
            if (isEditMode && !item.isMain) {
                binding.ivDelete.setOnClickListener {
                    onDeleteClick(item)
                }
            } else {
                // The listener is cleared because ViewHolders are recycled. A holder last bound in
                // edit mode would otherwise keep deleting its previous item.
                binding.ivDelete.setOnClickListener(null)
            }
        }

        /**
         * 设置颜色
         */
        private fun setupColors() {
            val textColor = ColorManager.getTextColor(binding.root.context)
            val detailTextColor = ColorManager.getDetailTextColor(binding.root.context)

            // 设置文本颜色
            binding.tvTitle.setTextColor(textColor)
            binding.tvCurrentLabel.setTextColor(detailTextColor)
        }

        /**
         * 设置分组背景
         * @param position 项目位置
         * @param totalCount 列表总项目数
         */
        private fun setupGroupBackground(position: Int, totalCount: Int) {
            // The shape comes from the position: with 3 rows, positions 0, 1 and 2 get TOP, MIDDLE
            // and BOTTOM, while a single row gets SINGLE.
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
         * 设置最后一项的底部间距
         * @param position 项目位置
         * @param totalCount 列表总项目数
         */
        private fun setupMargins(position: Int, totalCount: Int) {
            // The cast requires the RecyclerView's layout manager to supply margin layout params;
            // otherwise it throws ClassCastException.
            val layoutParams = binding.root.layoutParams as ViewGroup.MarginLayoutParams

            // 获取分组间距
            val groupSpacing = binding.root.context.resources.getDimensionPixelSize(R.dimen.card_group_spacing)

            // 获取水平边距（从资源文件读取）
            val horizontalMargin = binding.root.context.resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)

            // 设置上下边距：只在最后一项添加分组间距，其他项目保持0margin，通过圆角背景区分分组
            layoutParams.topMargin = 0
            // Every margin is reset on each bind, because a recycled view may still carry the
            // last-row spacing. With 3 rows, only position 2 gets groupSpacing.
            layoutParams.bottomMargin = if (position == totalCount - 1) groupSpacing else 0

            // 设置左右边距
            layoutParams.leftMargin = horizontalMargin
            layoutParams.rightMargin = horizontalMargin

            // 应用布局参数
            binding.root.layoutParams = layoutParams
        }

        /**
         * 设置编辑模式UI
         */
        private fun setupEditMode() {
            // 编辑模式相关UI已在setupWardrobeSpecialElements中处理，这里不需要重复设置
        }
    }
}

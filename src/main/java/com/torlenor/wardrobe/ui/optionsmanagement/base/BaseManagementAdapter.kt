/*
 * Backs a RecyclerView of rows that each show a name and a count, and is shared by the management
 * adapters, which only supply those two values per item. submitList copies the data into two
 * parallel lists: items serves getItem and getItemCount(), while mutableList is the order that
 * rows are bound from and that drag moves reorder. Edit mode and the arrow flag apply to the whole
 * adapter and are read at bind time, so changing either one rebinds every row. Each bind rebuilds
 * the title, count, grouped card background, margins, icons and click listeners from the row's
 * position and the current flags.
 */
package com.torlenor.wardrobe.ui.optionsmanagement.base

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.SystemKeyedDisplay
import com.torlenor.wardrobe.databinding.LayoutSimpleListItemBinding
import com.torlenor.wardrobe.localization.SystemDataLocalizer
import com.torlenor.wardrobe.ui.common.dragsort.DragTouchHelper
import com.torlenor.wardrobe.ui.common.dragsort.ItemMoveCallback
import com.torlenor.wardrobe.ui.profile.model.BackgroundType
import com.torlenor.wardrobe.utils.ColorManager
import java.util.Collections

/**
 * 通用管理列表Adapter基类
 */
abstract class BaseManagementAdapter<T>(
    private val onItemClick: ((T) -> Unit)? = null,
    private val onEditClick: (T) -> Unit,
    private val onDeleteClick: (T) -> Unit
) : RecyclerView.Adapter<BaseManagementAdapter<T>.ViewHolder>(), ItemMoveCallback {

    /**
     * Holds the order as submitted and backs getItemCount() and getItem; drag moves do not touch
     * it.
     */
    private val items = mutableListOf<T>()
    /**
     * submitList keeps this the same size as items; onItemMove swaps within it and onItemEndDrag
     * reports it.
     */
    private val mutableList = mutableListOf<T>() // 用于拖拽排序的临时列表
    private var isEditMode = false
    private var isDragSortEnabled = false
    /**
     * Non-null only between enableDragSort and disableDragSort.
     */
    private var itemTouchHelper: ItemTouchHelper? = null
    /**
     * Receives a snapshot of the new order when a drag ends; disableDragSort clears it.
     */
    private var onItemMoved: ((List<T>) -> Unit)? = null
    /**
     * The arrow is only shown when this is set and edit mode is off.
     */
    private var showArrow = false

    /**
     * 可调整的组内纵向间距（默认使用 card_group_spacing，子类可返回 0 或其他值）
     * 仅用作最后一项的下边距。
     */
    protected open fun getGroupVerticalSpacingRes(): Int = R.dimen.card_group_spacing

    /**
     * 设置编辑模式
     */
    fun setEditMode(editMode: Boolean) {
        // Skips the rebind when the mode is unchanged; otherwise every row must rebind, because
        // delete visibility, arrow visibility and the root click action all depend on it.
        if (isEditMode != editMode) {
            isEditMode = editMode
            notifyItemRangeChanged(0, itemCount)
        }
    }

    /**
     * 设置是否显示右侧箭头指引
     */
    fun setShowArrow(show: Boolean) {
        // Same guard as setEditMode; here only the arrow visibility depends on the flag.
        if (showArrow != show) {
            showArrow = show
            notifyItemRangeChanged(0, itemCount)
        }
    }

    /**
     * 启用拖拽排序功能
     */
    fun enableDragSort(recyclerView: androidx.recyclerview.widget.RecyclerView, onItemMoved: (List<T>) -> Unit) {
        isDragSortEnabled = true
        this.onItemMoved = onItemMoved

        // The adapter itself is passed to DragTouchHelper as the ItemMoveCallback.
        val callback = DragTouchHelper(this)
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper?.attachToRecyclerView(recyclerView)
    }

    /**
     * 禁用拖拽排序功能
     */
    fun disableDragSort() {
        isDragSortEnabled = false
        onItemMoved = null
        // Detaches the touch helper from its RecyclerView before dropping the reference, so
        // dragging stops on that view.
        itemTouchHelper?.attachToRecyclerView(null)
        itemTouchHelper = null
    }

    /**
     * 设置列表数据
     */
    fun submitList(list: List<T>?) {
        // Both lists are refilled from the same source, so positions in items and mutableList
        // match; a null list leaves the adapter empty.
        items.clear()
        mutableList.clear()
        if (list != null) {
            items.addAll(list)
            mutableList.addAll(list)
        }
        // No diffing is done, so every row is rebound.
        notifyDataSetChanged()
    }

    /**
     * 获取项目
     */
    fun getItem(position: Int): T {
        // Throws IndexOutOfBoundsException for a position outside 0 until itemCount.
        return items[position]
    }

    /**
     * This is the row count; the abstract getItemCount(item) overload supplies the number shown
     * inside a row.
     */
    override fun getItemCount(): Int = items.size

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // Both positions must be below the drag list size. Example: with [A, B, C], a move from 0
        // to 1 swaps the list to [B, A, C] and returns true; a target of 3 returns false and
        // nothing changes.
        if (fromPosition < mutableList.size && toPosition < mutableList.size) {
            Collections.swap(mutableList, fromPosition, toPosition)
            // Animates the move without rebinding, so backgrounds and margins stay as they were
            // until onItemEndDrag.
            notifyItemMoved(fromPosition, toPosition)
            return true
        }
        return false
    }

    override fun onItemStartDrag(viewHolder: RecyclerView.ViewHolder) {
        // 开始拖拽时无需处理
    }

    /**
     * Rebinds all rows so card shapes and the last-row margin follow the new positions, then hands
     * the callback a copy of the drag order so that later swaps do not change what it received.
     */
    override fun onItemEndDrag(viewHolder: RecyclerView.ViewHolder) {
        // 结束拖拽，刷新布局
        notifyItemRangeChanged(0, itemCount)
        // 通知顺序变化
        onItemMoved?.invoke(mutableList.toList())
    }

    // 子类实现获取名称的方法
    abstract fun getItemName(item: T): String

    // 子类实现获取计数的方法
    abstract fun getItemCount(item: T): Int

    /**
     * 获取空名称时的显示文本（默认使用 ui_unnamed，子类可覆盖）
     */
    protected open fun getEmptyItemName(context: android.content.Context): String {
        // bind uses this whenever getItemName returns a blank string, including one of only
        // whitespace.
        return context.getString(R.string.ui_unnamed)
    }

    /**
     * attachToRoot is false because RecyclerView adds the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = LayoutSimpleListItemBinding.inflate(
            android.view.LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Binds from the drag order; items is only read if the position is past the end of
        // mutableList.
        val item = if (position < mutableList.size) mutableList[position] else items[position]
        // itemCount is passed so bind can choose the background shape and the bottom margin from
        // the row's place in the list.
        holder.bind(item, position, itemCount)
    }

    inner class ViewHolder(
        private val binding: LayoutSimpleListItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Every view state and listener is reset on each call, because recycled holders would
         * otherwise keep another row's icons and click targets.
         */
        fun bind(item: T, position: Int, totalCount: Int) {
            // 1. 设置标题与数量
            val itemName = getItemName(item).ifBlank {
                getEmptyItemName(binding.root.context)
            }
            // An item implementing SystemKeyedDisplay goes through SystemDataLocalizer with its
            // systemKey, and the name so far is passed as the third argument; any other item shows
            // that name as is.
            val displayName = if (item is SystemKeyedDisplay) {
                SystemDataLocalizer.resolve(binding.root.context, item.systemKey, itemName)
            } else {
                itemName
            }
            binding.tvTitle.text = displayName
            // Uses the per-item count overload, not the row count.
            binding.tvCount.text = getItemCount(item).toString()

            // 2. 设置分组背景样式
            setupGroupBackground(position, totalCount)

            // 3. 根据位置设置间距（仅最后一项有下边距）
            setupMargins(position, totalCount)

            // 4. 设置文字颜色
            setupColors()

            // 5. 设置编辑模式
            setupEditMode()

            // 6. 设置右侧图标
            setupRightIcons(item)

            // 7. 点击编辑（仅标题容器）
            binding.llTitleContainer.setOnClickListener {
                // The title area always edits, even outside edit mode and even when onItemClick is
                // set.
                onEditClick(item)
            }

            // 8. 点击条目
            binding.root.setOnClickListener {
                // Example: outside edit mode with onItemClick null, tapping the row still calls
                // onEditClick; in edit mode onItemClick is never used.
                if (isEditMode) {
                    onEditClick(item)
                } else {
                    // 非编辑模式下，如果提供了点击回调则使用，否则使用编辑回调
                    if (onItemClick != null) {
                        onItemClick.invoke(item)
                    } else {
                        onEditClick(item)
                    }
                }
            }
        }

        /**
         * Edit icon visibility does not depend on isEditMode.
         */
        private fun setupEditMode() {
            // 始终显示编辑图标
            binding.ivEdit.visibility = View.VISIBLE
        }

        private fun setupRightIcons(item: T) {
            // 绑定右侧箭头与删除图标的显示策略
            val ivArrow = binding.ivArrow
            // The arrow is shown only outside edit mode and has no click action of its own in
            // either branch.
            if (showArrow && !isEditMode) {
                ivArrow.visibility = View.VISIBLE
                ivArrow.setOnClickListener(null)
            } else {
                ivArrow.visibility = View.GONE
                ivArrow.setOnClickListener(null)
            }

            val ivDelete = binding.ivDelete
            // Delete is wired only in edit mode; otherwise its listener is removed, so a recycled
            // holder keeps no listener bound to an earlier item.
            if (isEditMode) {
                ivDelete.visibility = View.VISIBLE
                ivDelete.setOnClickListener {
                    onDeleteClick(item)
                }
            } else {
                ivDelete.visibility = View.GONE
                ivDelete.setOnClickListener(null)
            }
        }

        private fun setupColors() {
            // 按主题设置文本颜色
            binding.tvTitle.setTextColor(
                ColorManager.getTextColor(binding.root.context)
            )
            binding.tvCount.setTextColor(
                ColorManager.getDetailTextColor(binding.root.context)
            )
        }

        private fun setupGroupBackground(position: Int, totalCount: Int) {
            // 根据当前背景样式返回对应的背景资源ID
            val backgroundResId = when (getBackgroundType(position, totalCount)) {
                BackgroundType.SINGLE -> R.drawable.card_background
                BackgroundType.TOP -> R.drawable.card_background_top
                BackgroundType.MIDDLE -> R.drawable.card_background_middle
                BackgroundType.BOTTOM -> R.drawable.card_background_bottom
            }
            binding.root.setBackgroundResource(backgroundResId)
        }

        private fun getBackgroundType(position: Int, totalCount: Int): BackgroundType {
            return when {
                // Checked before position 0, so a one-row list is SINGLE rather than TOP.
                totalCount == 1 -> BackgroundType.SINGLE
                position == 0 -> BackgroundType.TOP
                position == totalCount - 1 -> BackgroundType.BOTTOM
                else -> BackgroundType.MIDDLE
            }
        }

        private fun setupMargins(position: Int, totalCount: Int) {
            // The cast holds because RecyclerView row layout params extend MarginLayoutParams.
            val lp = binding.root.layoutParams as ViewGroup.MarginLayoutParams

            val context = binding.root.context
            val groupSpacing = context.resources.getDimensionPixelSize(getGroupVerticalSpacingRes())
            val sideMargin = context.resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)

            // 上边距保持为0，仅最后一项加入底部间距
            lp.topMargin = 0
            // Example: in a list of 4 rows only position 3 gets groupSpacing below it, and
            // subclasses can change that gap through getGroupVerticalSpacingRes.
            lp.bottomMargin = if (position == totalCount - 1) groupSpacing else 0
            lp.leftMargin = sideMargin
            lp.rightMargin = sideMargin
            // Reassigning the params requests a new layout, so the changed margins take effect.
            binding.root.layoutParams = lp
        }
    }
}

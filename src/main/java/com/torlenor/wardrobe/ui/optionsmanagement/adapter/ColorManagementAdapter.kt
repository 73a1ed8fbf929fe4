/*
 * Shows color statistics as a grouped card list, with a swatch, a name and a count in each row,
 * and lets the user open a color, delete it in edit mode, or reorder rows by dragging. The adapter
 * keeps two copies of the list. items is the committed order and sets the row count, while
 * mutableList is the working order that onItemMove swaps during a drag. enableDragSort must be
 * called before dragging can start. When onItemEndDrag runs, it copies the working order into
 * items, rebinds every row so the grouped backgrounds follow the new positions, and passes a
 * snapshot of the order to the callback.
 */
package com.torlenor.wardrobe.ui.optionsmanagement.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ColorStatistics
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.ui.common.dragsort.DragTouchHelper
import com.torlenor.wardrobe.ui.common.dragsort.ItemMoveCallback
import com.torlenor.wardrobe.ui.profile.model.BackgroundType
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ColorUtils

import java.util.Collections

/**
 * 颜色管理Adapter
 * 用于颜色管理列表，支持点击进入详情页、拖拽排序和删除确认
 */
class ColorManagementAdapter(
    private val onItemClick: (ColorStatistics) -> Unit,
    private val onDeleteClick: (ColorStatistics) -> Unit
) : RecyclerView.Adapter<ColorManagementAdapter.ColorViewHolder>(), ItemMoveCallback {

    /**
     * Committed order; getItemCount reads its size, and it only changes in submitList or when a
     * drag ends.
     */
    private val items = mutableListOf<ColorStatistics>()
    /**
     * Working order that onItemMove swaps during a drag; getItem reads from it first, so rows show
     * the in-progress order before it is committed.
     */
    private val mutableList = mutableListOf<ColorStatistics>()

    /**
     * Read on every bind to choose between showing the arrow icon and showing the delete icon.
     */
    private var isEditMode = false
    /**
     * Held so that disableDragSort can detach it; it is null while drag sorting is off.
     */
    private var itemTouchHelper: ItemTouchHelper? = null
    /**
     * Receives the final order after a drag; disableDragSort clears it, so a drag that ends after
     * that reports nothing.
     */
    private var onItemMoved: ((List<ColorStatistics>) -> Unit)? = null

    /**
     * 设置编辑模式
     */
    fun setEditMode(editMode: Boolean) {
        isEditMode = editMode
        // A full rebind is needed because every visible row must swap its arrow for the delete
        // icon, or back.
        notifyDataSetChanged()
    }

    /**
     * 提交数据列表
     * @param list 新的数据列表
     */
    fun submitList(list: List<ColorStatistics>?) {
        // Both lists are refilled from the same input, so they start with equal size and order; a
        // null list leaves both empty.
        items.clear()
        mutableList.clear()
        if (list != null) {
            items.addAll(list)
            mutableList.addAll(list)
        }
        notifyDataSetChanged()
    }

    fun getItem(position: Int): ColorStatistics {
        // Positions inside mutableList return the working order, which differs from items during a
        // drag; any other index falls through to items[position].
        return if (position >= 0 && position <= mutableList.lastIndex) {
            mutableList[position]
        } else {
            items[position]
        }
    }

    /**
     * 启用拖拽排序
     * @param recyclerView RecyclerView
     * @param onItemMoved 排序变化回调
     */
    fun enableDragSort(
        recyclerView: RecyclerView,
        onItemMoved: (List<ColorStatistics>) -> Unit
    ) {
        this.onItemMoved = onItemMoved

        // DragTouchHelper is given this adapter, which implements ItemMoveCallback through
        // onItemMove and onItemEndDrag.
        itemTouchHelper = ItemTouchHelper(DragTouchHelper(this))
        itemTouchHelper!!.attachToRecyclerView(recyclerView)
    }

    /**
     * 禁用拖拽排序
     */
    fun disableDragSort() {
        onItemMoved = null
        // Passing null detaches the helper from its RecyclerView, so touch drags stop reaching
        // this adapter.
        itemTouchHelper?.attachToRecyclerView(null)
        itemTouchHelper = null
    }

    /**
     * Counts items rather than mutableList; both hold the same number of entries because a drag
     * only swaps them.
     */
    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_color_management, parent, false)
        // The click callbacks are handed to the holder once here; bind attaches them to the
        // current item each time.
        return ColorViewHolder(view, onItemClick, onDeleteClick)
    }

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        // itemCount is passed so the holder can pick its grouped background and its last-row
        // margin from its position.
        holder.bind(getItem(position), position, itemCount, isEditMode)
    }

    // 实现ItemMoveCallback接口，用于拖拽排序
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // Out-of-range positions are refused with false and leave the list untouched.
        if (fromPosition < 0 || toPosition < 0 || fromPosition >= mutableList.size || toPosition >= mutableList.size) {
            return false
        }
        
        // 交换位置
        Collections.swap(mutableList, fromPosition, toPosition)
        // 只更新UI显示，不更新原始数据源
        notifyItemMoved(fromPosition, toPosition)
        
        // Example: with [Red, Blue, Green], onItemMove(0, 1) turns mutableList into [Blue, Red,
        // Green], while items still holds [Red, Blue, Green] until the drag ends.
        return true
    }
    
    /**
     * 处理拖拽结束事件
     */
    override fun onItemEndDrag(viewHolder: RecyclerView.ViewHolder) {
        // 更新原始数据
        items.clear()
        // notifyItemMoved moves rows without rebinding them, so the range change below is what
        // re-runs setupGroupBackground and setupMargins. Without it, a row dragged away from the
        // top would keep its top-rounded card. toList hands the callback a separate copy.
        items.addAll(mutableList)
        
        // 通知数据变化，确保所有项目都更新
        notifyItemRangeChanged(0, itemCount)
        
        // 调用回调并传递拖拽后的列表
        onItemMoved?.invoke(mutableList.toList())
    }

    /**
     * 颜色ViewHolder
     */
    class ColorViewHolder(
        itemView: View,
        private val onItemClick: (ColorStatistics) -> Unit,
        private val onDeleteClick: (ColorStatistics) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once per holder and reused across binds.
         */
        private val colorPreview: View = itemView.findViewById(R.id.view_color_preview)
        private val colorName: TextView = itemView.findViewById(R.id.tv_color_name)
        private val colorCount: TextView = itemView.findViewById(R.id.tv_color_count)
        private val arrowIcon: ImageView = itemView.findViewById(R.id.iv_arrow_right)
        private val deleteIcon: ImageView = itemView.findViewById(R.id.iv_delete)

        /**
         * Text and arrow colors do not depend on the row's data, so they are set once when the
         * holder is created instead of on every bind.
         */
        init {
            colorName.setTextColor(ColorManager.getTextColor(itemView.context))
            colorCount.setTextColor(ColorManager.getDetailTextColor(itemView.context))
            arrowIcon.setColorFilter(ColorManager.getGray999Color(itemView.context))
        }

        /**
         * 绑定颜色数据到视图
         * @param colorStatistics 颜色统计数据
         * @param position 位置
         * @param totalCount 总数量
         */
        fun bind(colorStatistics: ColorStatistics, position: Int, totalCount: Int, isEditMode: Boolean) {
            // 设置颜色预览
            setColorPreview(colorStatistics.colorHex)
            // 展示颜色名称：系统颜色显示本地化名称，用户自定义颜色显示原始名称
            colorName.text = itemView.context.localizedSystemName(
                colorStatistics.systemKey,
                colorStatistics.colorName
            )

            // 设置颜色数量
            colorCount.text = colorStatistics.itemCount.toString()

            // 设置分组背景
            setupGroupBackground(position, totalCount)
            // 设置容器间距
            setupMargins(position, totalCount)
            // 设置编辑模式
            setupEditMode(colorStatistics, isEditMode)

            // The listener is replaced on every bind, so a recycled holder reports its current
            // ColorStatistics and not the one it showed before.
            itemView.setOnClickListener {
                onItemClick(colorStatistics)
            }

        }
        
        /**
         * 设置编辑模式
         * @param colorStatistics 颜色统计数据
         * @param isEditMode 是否处于编辑模式
         */
        private fun setupEditMode(colorStatistics: ColorStatistics, isEditMode: Boolean) {
            // Each branch clears the listener of the icon it hides, so a recycled row cannot fire
            // the previous item's delete callback. The arrow never gets a listener here, because
            // row taps go through itemView.
            if (isEditMode) {
                arrowIcon.visibility = View.GONE
                arrowIcon.setOnClickListener(null)
                deleteIcon.visibility = View.VISIBLE
                deleteIcon.setOnClickListener { onDeleteClick(colorStatistics) }
            } else {
                arrowIcon.visibility = View.VISIBLE
                deleteIcon.visibility = View.GONE
                deleteIcon.setOnClickListener(null)
            }
        }

        /**
         * 设置颜色预览
         * @param hexColor 十六进制颜色值
         */
        private fun setColorPreview(hexColor: String?) {
            // Null, empty or unparseable hex values all fall back to black, so a swatch is drawn
            // in every case.
            val colorInt = if (hexColor.isNullOrEmpty()) {
                Color.BLACK
            } else {
                ColorUtils.hexToColor(hexColor) ?: Color.BLACK
            }

            // A fresh oval drawable is built on every bind; the stroke width of 2 is in pixels,
            // not dp.
            val drawable = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(colorInt)
                setStroke(2, ColorManager.getSeparatorColor(itemView.context))
            }
            colorPreview.background = drawable
        }

        /**
         * 根据位置设置分组背景
         * @param position 位置
         * @param totalCount 总数量
         */
        private fun setupGroupBackground(position: Int, totalCount: Int) {
            // totalCount == 1 is tested first, so a lone row gets SINGLE rather than TOP; with
            // three rows, positions 0, 1 and 2 map to TOP, MIDDLE and BOTTOM.
            val backgroundType = when {
                totalCount == 1 -> BackgroundType.SINGLE
                position == 0 -> BackgroundType.TOP
                position == totalCount - 1 -> BackgroundType.BOTTOM
                else -> BackgroundType.MIDDLE
            }
            val resId = when (backgroundType) {
                BackgroundType.SINGLE -> R.drawable.card_background
                BackgroundType.TOP -> R.drawable.card_background_top
                BackgroundType.MIDDLE -> R.drawable.card_background_middle
                BackgroundType.BOTTOM -> R.drawable.card_background_bottom
            }
            itemView.setBackgroundResource(resId)
        }


        /**
         * 设置容器间距
         */
        private fun setupMargins(position: Int, totalCount: Int) {
            // The cast assumes the row has margin-capable layout params; any other params type
            // would throw ClassCastException.
            val layoutParams = itemView.layoutParams as ViewGroup.MarginLayoutParams
            val context = itemView.context
            val spacing = context.resources.getDimensionPixelSize(R.dimen.card_group_spacing)
            val horizontalMargin = context.resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)
            layoutParams.topMargin = 0
            // Only the last row gets bottom spacing. With 4 rows, positions 0 to 2 get 0 and
            // position 3 gets card_group_spacing, which separates the group from whatever follows
            // it.
            layoutParams.bottomMargin = if (position != totalCount - 1) 0 else spacing
            layoutParams.leftMargin = horizontalMargin
            layoutParams.rightMargin = horizontalMargin
            // Assigning the params back makes the view request a new layout with the changed
            // margins.
            itemView.layoutParams = layoutParams
        }
    }
}

/*
 * A RecyclerView adapter that shows body data entries as one grouped card list, with an editable
 * value field on each row. submitList copies entries into the adapter's own list. Each ViewHolder
 * picks its card shape and margins from its position and reports value edits through
 * onValueChange. Edit mode, set by setEditMode, shows the edit and delete icons and enables
 * title-row clicks for every row. After enableDragSort, drags swap entries in the local list, and
 * the reordered list is handed to the caller when the drag ends. The "clear_focus" payload only
 * clears input focus on visible rows.
 */
package com.torlenor.wardrobe.ui.bodydata

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.BodyDataModel
import com.torlenor.wardrobe.databinding.ItemBodyDataBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.ui.common.dragsort.DragTouchHelper
import com.torlenor.wardrobe.ui.common.dragsort.ItemMoveCallback
import com.torlenor.wardrobe.ui.profile.model.BackgroundType
import com.torlenor.wardrobe.utils.ColorManager
import java.util.Collections

/**
 * 身形数据管理列表适配器
 */
class BodyDataAdapter(
    private val onItemClick: ((BodyDataModel) -> Unit)? = null,
    private val onEditClick: (BodyDataModel) -> Unit,
    private val onDeleteClick: (BodyDataModel) -> Unit,
    private val onValueChange: (BodyDataModel, String) -> Unit
) : RecyclerView.Adapter<BodyDataAdapter.ViewHolder>(), ItemMoveCallback {

    /**
     * The adapter's own copy of the entries. Drag swaps change only this list until onItemEndDrag
     * reports it.
     */
    private val items = mutableListOf<BodyDataModel>()
    private var isEditMode = false
    private var isDragSortEnabled = false
    private var onItemMoved: ((List<BodyDataModel>) -> Unit)? = null
    private var itemTouchHelper: ItemTouchHelper? = null

    /**
     * A change triggers a full rebind because every row's icon visibility and click behaviour
     * depend on this flag. Passing the current value does nothing.
     */
    fun setEditMode(enabled: Boolean) {
        if (isEditMode != enabled) {
            isEditMode = enabled
            notifyDataSetChanged()
        }
    }

    /**
     * 清除所有 ViewHolder 的焦点
     */
    fun clearAllFocus() {
        // 使用 payload 机制调用，不重新绑定数据
        notifyItemRangeChanged(0, itemCount, "clear_focus")
    }

    /**
     * Passing null empties the list.
     */
    fun submitList(newItems: List<BodyDataModel>?) {
        items.clear()
        newItems?.let { items.addAll(it) }
        notifyDataSetChanged()
    }
    
    /**
     * DragTouchHelper gets this adapter as its ItemMoveCallback, so drag gestures come back into
     * onItemMove and onItemEndDrag.
     */
    fun enableDragSort(recyclerView: RecyclerView, onItemMoved: (List<BodyDataModel>) -> Unit) {
        isDragSortEnabled = true
        this.onItemMoved = onItemMoved
        val callback = DragTouchHelper(this)
        itemTouchHelper = ItemTouchHelper(callback).apply {
            attachToRecyclerView(recyclerView)
        }
    }
    
    /**
     * Detaching with null removes drag handling from the RecyclerView. Clearing onItemMoved means
     * a drag that ends later reports nothing.
     */
    fun disableDragSort() {
        isDragSortEnabled = false
        onItemMoved = null
        itemTouchHelper?.attachToRecyclerView(null)
        itemTouchHelper = null
    }
    
    // ItemMoveCallback 实现
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // Out-of-range positions return false and leave the list unchanged.
        if (fromPosition < 0 || fromPosition >= items.size || 
            toPosition < 0 || toPosition >= items.size) return false
        
        // Only the two positions are exchanged. Moving 0 to 2 in [A, B, C] in one call gives [C,
        // B, A], so the list follows the on-screen order only when calls come one position apart.
        Collections.swap(items, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
        return true
    }
    
    override fun onItemStartDrag(viewHolder: RecyclerView.ViewHolder) {}
    
    override fun onItemEndDrag(viewHolder: RecyclerView.ViewHolder) {
        // Sends a snapshot copy, so the receiver cannot change the adapter's list.
        onItemMoved?.invoke(items.toList())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemBodyDataBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The total count lets the row choose its card shape and outer margins.
        holder.bind(items[position], position, itemCount)
    }
    
    /**
     * 支持 payload 的绑定方法，处理 clear_focus 时只清除焦点
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Only the first payload is checked. Any other payload goes to super, which does a full
        // bind.
        if (payloads.isNotEmpty() && payloads[0] == "clear_focus") {
            holder.clearFocus()
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun getItemCount(): Int = items.size

    inner class ViewHolder(
        private val binding: ItemBodyDataBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        
        /**
         * Kept so that a rebind of a recycled holder can remove the previous watcher. Otherwise
         * the old watcher would keep reporting edits against the old entry.
         */
        private var textWatcher: TextWatcher? = null
        private var currentItem: BodyDataModel? = null

        /**
         * Recycled holders come through here again, so each visual property and listener is set on
         * every call.
         */
        fun bind(bodyData: BodyDataModel, position: Int, totalCount: Int) {
            currentItem = bodyData
            
            // 显示系统字段名称
            binding.tvFieldName.text = binding.root.context.localizedSystemName(bodyData)
            
            // 设置分组背景
            setupGroupBackground(position, totalCount)
            
            // 设置卡片间距
            setupMargins(position, totalCount)
            
            // 设置颜色
            setupColors()
            
            // 编辑模式下显示编辑图标
            setupEditMode()
            
            // 设置数值输入
            setupValueInput(bodyData)
            
            // 删除按钮
            setupDeleteButton(bodyData)
            
            // 点击标题行编辑（仅编辑模式允许）
            binding.llTitleContainer.setOnClickListener {
                // The flag is read at click time, so toggling edit mode affects rows before they
                // rebind.
                if (this@BodyDataAdapter.isEditMode) {
                    onEditClick(bodyData)
                }
            }
        }
        
        private fun setupValueInput(bodyData: BodyDataModel) {
            // 移除旧的 TextWatcher
            textWatcher?.let { binding.etValue.removeTextChangedListener(it) }
            
            // 设置值，使用 takeIf 简化空值处理
            val displayValue = bodyData.value.takeIf { !it.isNullOrBlank() } ?: ""
            // 只有在值真正变化时才设置，避免循环更新
            if (binding.etValue.text.toString() != displayValue) {
                // The old watcher was removed and the new one is not yet added, so this
                // programmatic setText triggers no onValueChange.
                binding.etValue.setText(displayValue)
            }
            
            // 创建新的 TextWatcher
            textWatcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // A null Editable is treated as empty text.
                    val newValue = s?.toString() ?: ""
                    // 只有值确实改变时才回调
                    if (newValue != bodyData.value) {
                        onValueChange(bodyData, newValue)
                    }
                }
            }
            // 注册新的 TextWatcher
            binding.etValue.addTextChangedListener(textWatcher)
        }
        
        private fun setupEditMode() {
            // 编辑模式下显示编辑图标，非编辑模式下隐藏
            binding.ivEdit.visibility = if (this@BodyDataAdapter.isEditMode) View.VISIBLE else View.GONE
        }
        
        private fun setupDeleteButton(bodyData: BodyDataModel) {
            if (this@BodyDataAdapter.isEditMode) {
                binding.ivDelete.visibility = View.VISIBLE
                binding.ivDelete.setOnClickListener { 
                    onDeleteClick(bodyData)
                }
            } else {
                binding.ivDelete.visibility = View.GONE
                // Clearing the listener stops a recycled row outside edit mode from keeping a
                // delete handler from an earlier bind.
                binding.ivDelete.setOnClickListener(null)
            }
        }
        
        /**
         * 清除输入框焦点
         */
        fun clearFocus() {
            binding.etValue.clearFocus()
        }
        
        private fun setupColors() {
            binding.tvFieldName.setTextColor(ColorManager.getTextColor(binding.root.context))
            binding.etValue.setTextColor(ColorManager.getTextColor(binding.root.context))
            binding.etValue.setHintTextColor(ColorManager.getDetailTextColor(binding.root.context))
        }
        
        private fun setupGroupBackground(position: Int, totalCount: Int) {
            // For three entries the rows get TOP, MIDDLE and BOTTOM in that order. A single entry
            // gets SINGLE.
            val backgroundType = when {
                totalCount == 1 -> BackgroundType.SINGLE
                position == 0 -> BackgroundType.TOP
                position == totalCount - 1 -> BackgroundType.BOTTOM
                else -> BackgroundType.MIDDLE
            }
            
            val backgroundRes = when (backgroundType) {
                BackgroundType.SINGLE -> R.drawable.card_ripple
                BackgroundType.TOP -> R.drawable.card_ripple_top
                BackgroundType.MIDDLE -> R.drawable.card_ripple_middle
                BackgroundType.BOTTOM -> R.drawable.card_ripple_bottom
            }
            binding.root.setBackgroundResource(backgroundRes)
        }
        
        private fun setupMargins(position: Int, totalCount: Int) {
            // These are the parameters the parent RecyclerView assigned to the row view.
            val layoutParams = binding.root.layoutParams as ViewGroup.MarginLayoutParams
            val resources = binding.root.context.resources
            
            val groupSpacing = resources.getDimensionPixelSize(R.dimen.card_group_spacing)
            val horizontalMargin = resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)
            
            // Group spacing goes above the first row and below the last one, so a single row gets
            // both.
            layoutParams.topMargin = if (position == 0) groupSpacing else 0
            layoutParams.bottomMargin = if (position == totalCount - 1) groupSpacing else 0
            layoutParams.leftMargin = horizontalMargin
            layoutParams.rightMargin = horizontalMargin
            // Assigning the parameters back requests a new layout so that the changed margins take
            // effect.
            binding.root.layoutParams = layoutParams
        }
    }
}

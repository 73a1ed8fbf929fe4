/*
 * Lists selectable options, each with a name and a radio icon, in single or multiple selection
 * mode. The items and the selected IDs are kept in collections owned by the adapter. Rows are
 * matched to the selection by id, so the selection may hold IDs that are not in the list. Setting
 * the selection from outside rebinds only the rows whose state changed and fires no callback. A
 * tap goes through handleItemClick, which updates the set, refreshes rows and then calls
 * onItemClick.
 */
package com.torlenor.wardrobe.ui.common.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.BaseModel
import com.torlenor.wardrobe.data.model.CurrencyModel
import com.torlenor.wardrobe.data.model.SystemNamedModel
import com.torlenor.wardrobe.databinding.ItemCommonSelectionOptionBinding
import com.torlenor.wardrobe.localization.currentAppLocale
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.utils.ColorManager

/**
 * 通用选择适配器
 * 支持单选和多选模式
 */
class CommonSelectionAdapter<T : SelectableItem>(
    private val selectionMode: SelectionMode,
    private val onItemClick: (T, Boolean) -> Unit
) : RecyclerView.Adapter<CommonSelectionAdapter<T>.CommonSelectionViewHolder>() {

    enum class SelectionMode {
        SINGLE,    // 单选模式
        MULTIPLE   // 多选模式
    }

    private val items = mutableListOf<T>()
    /**
     * Taps in SINGLE mode leave exactly one ID here, but setSelectedIds accepts a set of any size
     * in either mode.
     */
    private val selectedIds = mutableSetOf<Long>()

    fun updateItems(newItems: List<T>) {
        items.clear()
        items.addAll(newItems)
        // The selection is kept across list replacements, so a previously selected ID reappears as
        // checked if its item returns.
        notifyDataSetChanged()
    }

    /**
     * 设置选中项
     */
    fun setSelectedIds(selectedIds: Set<Long>) {
        // A snapshot is taken before clearing, so each row's old state can be compared with its
        // new one.
        val previousSelectedIds = this.selectedIds.toSet()
        this.selectedIds.clear()
        this.selectedIds.addAll(selectedIds)
        
        // 只更新变化的项目
        items.forEachIndexed { index, item ->
            val wasSelected = previousSelectedIds.contains(item.id)
            val isSelected = this.selectedIds.contains(item.id)
            // With a previous selection of {1, 2} and a new one of {2, 3}, only the rows for ids 1
            // and 3 are rebound.
            if (wasSelected != isSelected) {
                notifyItemChanged(index)
            }
        }
    }

    /**
     * 设置选中项（单选模式）
     */
    fun setSelectedId(selectedId: Long) {
        if (selectionMode == SelectionMode.SINGLE) {
            // Passing -1 clears the selection. In MULTIPLE mode the call does nothing.
            setSelectedIds(if (selectedId != -1L) setOf(selectedId) else emptySet())
        }
    }

    /**
     * Returns a copy, so callers cannot change the adapter's selection through it.
     */
    fun getSelectedIds(): Set<Long> = selectedIds.toSet()

    fun getSelectedItems(): List<T> {
        return items.filter { selectedIds.contains(it.id) }
    }

    fun getSelectedItem(): T? {
        // Returns null in MULTIPLE mode, or when the selected ID is not in the current list.
        return if (selectionMode == SelectionMode.SINGLE && selectedIds.isNotEmpty()) {
            items.find { it.id == selectedIds.first() }
        } else null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonSelectionViewHolder {
        val binding = ItemCommonSelectionOptionBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return CommonSelectionViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CommonSelectionViewHolder, position: Int) {
        val item = items[position]
        val isSelected = selectedIds.contains(item.id)
        holder.bind(item, isSelected)
    }

    override fun getItemCount(): Int = items.size

    inner class CommonSelectionViewHolder(private val binding: ItemCommonSelectionOptionBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: T, isSelected: Boolean) {
            val context = binding.root.context
            
            // 设置选项名称
            val displayName = if (item is CurrencyModel) {
                val locale = currentAppLocale(context)
                val unknown = context.getString(R.string.behavior_currency_unknown)
                item.getDisplayName(locale, unknown)
            } else if (item is BaseModel && item is SystemNamedModel) {
                localizedSystemName(context, item)
            } else {
                item.displayName
            }
            binding.tvOptionName.text = displayName
            
            // 设置选择状态
            binding.ivSelectionState.setImageResource(
                if (isSelected) R.drawable.ic_radio_button_selected
                else R.drawable.ic_radio_button_unselected
            )
            
            // 应用文字颜色设置
            binding.tvOptionName.setTextColor(ColorManager.getTextColor(context))

            // 设置整个项目的点击事件
            binding.root.setOnClickListener {
                handleItemClick(item)
            }
        }
    }

    private fun handleItemClick(item: T) {
        val itemId = item.id
        
        when (selectionMode) {
            SelectionMode.SINGLE -> {
                // 单选模式：直接选中当前项，取消其他项
                selectedIds.clear()
                selectedIds.add(itemId)
                
                // 更新所有项目的状态
                notifyDataSetChanged()
                
                // 回调：传递该项的选中状态
                onItemClick(item, true)
            }
            SelectionMode.MULTIPLE -> {
                // 多选模式：切换选中状态
                val wasSelected = selectedIds.contains(itemId)
                if (wasSelected) {
                    selectedIds.remove(itemId)
                } else {
                    selectedIds.add(itemId)
                }
                
                // 只更新当前项的状态
                val position = items.indexOf(item)
                if (position != -1) {
                    notifyItemChanged(position)
                }
                
                // 回调：传递该项的新选中状态
                onItemClick(item, !wasSelected)
            }
        }
    }
}

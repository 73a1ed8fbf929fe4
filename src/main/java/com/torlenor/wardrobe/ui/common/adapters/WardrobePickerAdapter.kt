/*
 * Shows a list of wardrobes in a RecyclerView and keeps a selection over them in one of three
 * modes: SINGLE holds one ID, MULTIPLE holds a set of IDs, and NONE only reports clicks. Row
 * clicks go through ViewHolder.handleItemClick to setSelectedWardrobe or toggleWardrobeSelection.
 * These update the stored IDs, call notifyItemChanged on the affected positions, and report the
 * result through onSelectionChanged. bind then reads that state again to draw each row. The
 * current and disabled IDs grey their rows out and block clicks. Selection is kept by ID, so it
 * survives submitList and only shows for IDs that are present in currentList.
 */
package com.torlenor.wardrobe.ui.common.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.WardrobeModel
import com.torlenor.wardrobe.databinding.ItemWardrobePickerBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.ui.common.dialogs.SelectionMode
import com.torlenor.wardrobe.utils.ColorManager

/**
 * 衣柜选择适配器
 */
class WardrobePickerAdapter(
    private val selectionMode: SelectionMode,
    initialSelectedWardrobeId: Long = -1,
    private val currentWardrobeId: Long = -1,
    private val disabledWardrobeId: Long = -1,
    private val onItemClick: (WardrobeModel) -> Unit,
    private val onSelectionChanged: (List<WardrobeModel>) -> Unit
) : ListAdapter<WardrobeModel, WardrobePickerAdapter.ViewHolder>(WardrobeDiffCallback()) {

    /**
     * Starts from the constructor value. It is not reported through onSelectionChanged until a
     * later call changes the selection, and getSelectedWardrobe returns null while no listed item
     * has this ID.
     */
    private var selectedWardrobeId: Long = initialSelectedWardrobeId // SINGLE模式下选中的衣柜ID
    /**
     * Starts empty; initialSelectedWardrobeId is never copied here, so MULTIPLE mode always begins
     * with nothing selected.
     */
    private val selectedWardrobeIds = mutableSetOf<Long>() // MULTIPLE模式下选中的衣柜ID集合

    /**
     * 设置指定模式的选中项（SINGLE模式适用）
     */
    fun setSelectedWardrobe(wardrobeId: Long) {
        when (selectionMode) {
            SelectionMode.SINGLE -> {
                // The old position must be looked up before selectedWardrobeId is overwritten, or
                // the old row would never be redrawn. For example, moving from ID 5 at position 0
                // to ID 9 at position 3 notifies rows 0 and 3. Reselecting the same ID notifies
                // one row twice.
                val previousSelectedPosition = currentList.indexOfFirst { it.ID == selectedWardrobeId }
                val newSelectedPosition = currentList.indexOfFirst { it.ID == wardrobeId }
                selectedWardrobeId = wardrobeId

                // 只更新发生变化的项目
                if (previousSelectedPosition >= 0) {
                    notifyItemChanged(previousSelectedPosition)
                }
                if (newSelectedPosition >= 0) {
                    notifyItemChanged(newSelectedPosition)
                }

                // The callback fires only when the new ID exists in currentList. Selecting an
                // absent ID deselects the old row visually but reports nothing.
                val selectedItem = getSelectedWardrobe()
                if (selectedItem != null) {
                    onSelectionChanged(listOf(selectedItem))
                }
            }
            else -> {
                // MULTIPLE模式下不支持设置单个选中项
            }
        }
    }

    /**
     * 获取SINGLE模式下选中的衣柜
     */
    fun getSelectedWardrobe(): WardrobeModel? {
        // In MULTIPLE and NONE mode this is always null, whatever selectedWardrobeId holds.
        return if (selectionMode == SelectionMode.SINGLE) {
            currentList.find { it.ID == selectedWardrobeId }
        } else null
    }

    /**
     * 设置MULTIPLE模式下选中的衣柜列表
     */
    fun setSelectedWardrobes(wardrobes: List<WardrobeModel>) {
        if (selectionMode != SelectionMode.MULTIPLE) return

        // A copy is taken before clear() so that rows losing their selection can still be found
        // and redrawn.
        val previousSelectedIds = selectedWardrobeIds.toSet()
        selectedWardrobeIds.clear()
        selectedWardrobeIds.addAll(wardrobes.map { it.ID })

        // 找到需要更新的位置
        val allAffectedIds = (previousSelectedIds + selectedWardrobeIds).distinct()
        // Every row whose state may have changed is redrawn, namely the union of old and new IDs.
        // For example, old {1,2} and new {2,3} notify the rows for 1, 2 and 3. IDs not in
        // currentList are skipped but stay in the set.
        allAffectedIds.forEach { wardrobeId ->
            val position = currentList.indexOfFirst { it.ID == wardrobeId }
            if (position >= 0) {
                notifyItemChanged(position)
            }
        }

        // The callback receives only selected wardrobes present in currentList, in list order
        // rather than in the order they were passed.
        onSelectionChanged(getSelectedWardrobes())
    }

    /**
     * 获取MULTIPLE模式下选中的衣柜列表
     */
    fun getSelectedWardrobes(): List<WardrobeModel> {
        return if (selectionMode == SelectionMode.MULTIPLE) {
            // Filtering currentList means selected IDs whose items were removed from the list are
            // not returned.
            currentList.filter { selectedWardrobeIds.contains(it.ID) }
        } else emptyList()
    }

    /**
     * MULTIPLE模式下切换单个衣柜的选中状态
     */
    fun toggleWardrobeSelection(wardrobe: WardrobeModel) {
        if (selectionMode != SelectionMode.MULTIPLE) return

        val position = currentList.indexOfFirst { it.ID == wardrobe.ID }
        // A wardrobe not in currentList is ignored entirely, so the set never gains IDs that
        // cannot be shown.
        if (position < 0) return

        if (selectedWardrobeIds.contains(wardrobe.ID)) {
            selectedWardrobeIds.remove(wardrobe.ID)
        } else {
            selectedWardrobeIds.add(wardrobe.ID)
        }

        // Only this one row changes, so a single notify suffices before reporting the new
        // selection.
        notifyItemChanged(position)
        onSelectionChanged(getSelectedWardrobes())
    }

    /**
     * 清除所有选中项
     */
    fun clearAllSelections() {
        when (selectionMode) {
            SelectionMode.SINGLE -> {
                val previousSelectedPosition = currentList.indexOfFirst { it.ID == selectedWardrobeId }
                // -1 is the "nothing selected" value also used as the constructor default.
                selectedWardrobeId = -1

                if (previousSelectedPosition >= 0) {
                    notifyItemChanged(previousSelectedPosition)
                }

                // Fires even when nothing was selected before, so listeners always see an empty
                // selection afterwards.
                onSelectionChanged(emptyList())
            }
            SelectionMode.MULTIPLE -> {
                // Same copy-before-clear order as in setSelectedWardrobes, so the deselected rows
                // can be notified.
                val affectedIds = selectedWardrobeIds.toList()
                selectedWardrobeIds.clear()

                affectedIds.forEach { wardrobeId ->
                    val position = currentList.indexOfFirst { it.ID == wardrobeId }
                    if (position >= 0) {
                        notifyItemChanged(position)
                    }
                }

                onSelectionChanged(emptyList())
            }
            // NONE mode holds no selection, so no callback is sent.
            SelectionMode.NONE -> {}
        }
    }

    /**
     * 检查衣柜是否被选中
     */
    private fun isWardrobeSelected(wardrobe: WardrobeModel): Boolean {
        return when (selectionMode) {
            SelectionMode.SINGLE -> wardrobe.ID == selectedWardrobeId
            SelectionMode.MULTIPLE -> selectedWardrobeIds.contains(wardrobe.ID)
            SelectionMode.NONE -> false
        }
    }

    /**
     * 检查是否为当前衣柜
     */
    private fun isCurrentWardrobe(wardrobe: WardrobeModel): Boolean {
        // Only positive IDs count, so the default -1 disables the check. The same rule applies in
        // isDisabledWardrobe.
        return currentWardrobeId > 0 && wardrobe.ID == currentWardrobeId
    }

    /**
     * 检查是否为被禁用的衣柜（如剩余衣柜中将被删除的衣柜）
     */
    private fun isDisabledWardrobe(wardrobe: WardrobeModel): Boolean {
        return disabledWardrobeId > 0 && wardrobe.ID == disabledWardrobeId
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemWardrobePickerBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * Declared inner so that bind and the click handler can read the adapter's selection state and
     * mode directly.
     */
    inner class ViewHolder(
        private val binding: ItemWardrobePickerBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            // 设置点击监听器
            binding.root.setOnClickListener {
                // The position is read at click time, not at bind time, because the row may have
                // moved since. NO_POSITION occurs while the adapter has pending changes, and such
                // clicks are dropped.
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    val wardrobe = getItem(position)
                    handleItemClick(wardrobe)
                }
            }
        }

        private fun handleItemClick(wardrobe: WardrobeModel) {
            // 当前衣柜和被禁用的衣柜不响应点击
            if (!isCurrentWardrobe(wardrobe) && !isDisabledWardrobe(wardrobe)) {
                when (selectionMode) {
                    SelectionMode.SINGLE -> setSelectedWardrobe(wardrobe.ID)
                    SelectionMode.MULTIPLE -> toggleWardrobeSelection(wardrobe)
                    SelectionMode.NONE -> {}
                }
                // onItemClick runs after the selection update and in every mode, including NONE,
                // but never for current or disabled rows.
                onItemClick(wardrobe)
            }
        }

        fun bind(wardrobe: WardrobeModel) {
            val context = binding.root.context
            val isSelected = isWardrobeSelected(wardrobe)
            val isCurrent = isCurrentWardrobe(wardrobe)
            val isDisabled = isDisabledWardrobe(wardrobe)
            // Rows that are either current or disabled share one greyed, unclickable look.
            val shouldDisable = isCurrent || isDisabled

            // 设置衣柜名称（本地化的系统名称）
            binding.tvWardrobeName.text = context.localizedSystemName(wardrobe)

            // 设置文字颜色
            binding.tvWardrobeName.setTextColor(
                if (shouldDisable) ColorManager.getGrayColor(context) else ColorManager.getTextColor(context)
            )

            // 显示徽章文字
            binding.tvCurrentWardrobeBadge.visibility = if (shouldDisable) View.VISIBLE else View.GONE
            // When one wardrobe is both current and disabled, the disabled label wins.
            binding.tvCurrentWardrobeBadge.setText(
                if (isDisabled) R.string.remaining_will_delete else R.string.remaining_current_wardrobe
            )
            binding.tvCurrentWardrobeBadge.setTextColor(ColorManager.getGrayColor(context))

            // 根据选择模式设置选择指示器样式
            when (selectionMode) {
                SelectionMode.SINGLE -> {
                    // SINGLE模式：显示单选按钮
                    binding.ivSelectionIndicator.visibility = if (shouldDisable) View.GONE else View.VISIBLE
                    // In SINGLE mode, enabled rows always show a radio icon. The selected icon is
                    // tinted with the accent colour and the unselected one grey.
                    binding.ivSelectionIndicator.apply {
                        if (isSelected) {
                            setImageResource(R.drawable.ic_radio_button_selected)
                            setColorFilter(ColorManager.getAccentTextColor(context))
                        } else {
                            setImageResource(R.drawable.ic_radio_button_unselected)
                            setColorFilter(ColorManager.getGray999Color(context))
                        }
                    }
                }
                SelectionMode.MULTIPLE -> {
                    // MULTIPLE模式：只在选中时显示√图标
                    if (isSelected) {
                        // In MULTIPLE mode the check icon appears only on selected rows that are
                        // not disabled. Unselected rows hide it, and because views are recycled,
                        // every branch must set visibility explicitly.
                        binding.ivSelectionIndicator.visibility = if (shouldDisable) View.GONE else View.VISIBLE
                        binding.ivSelectionIndicator.apply {
                            setImageResource(R.drawable.ic_check)
                            setColorFilter(ColorManager.getAccentTextColor(context))
                        }
                    } else {
                        binding.ivSelectionIndicator.visibility = View.GONE
                    }
                }
                SelectionMode.NONE -> binding.ivSelectionIndicator.visibility = View.GONE
            }

            // 设置背景样式
            binding.root.setBackgroundResource(R.drawable.item_normal_background)

            // 控制点击状态
            binding.root.isEnabled = !shouldDisable // 当前衣柜和被禁用衣柜不可选择
            binding.root.alpha = 1.0f // 所有衣柜都保持原始透明度
        }
    }

    /**
     * DiffUtil回调
     */
    private class WardrobeDiffCallback : DiffUtil.ItemCallback<WardrobeModel>() {
        override fun areItemsTheSame(oldItem: WardrobeModel, newItem: WardrobeModel): Boolean {
            // Identity is the ID, so a renamed wardrobe is treated as the same row and is updated
            // in place.
            return oldItem.ID == newItem.ID
        }

        override fun areContentsTheSame(oldItem: WardrobeModel, newItem: WardrobeModel): Boolean {
            // Contents are compared with equals, so any field change causes a rebind. Selection
            // state is not part of this comparison and is refreshed through notifyItemChanged
            // instead.
            return oldItem == newItem
        }
    }
}

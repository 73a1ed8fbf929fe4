/*
 * Shows items as grid cards with a thumbnail through a RecyclerView ListAdapter, with an optional
 * selection mode. The adapter owns the selection state (the mode flag and the set of selected
 * IDs), and every ViewHolder reads it when binding and when clicked. A tap in selection mode
 * toggles the item and reports the new state through onItemSelectionChanged; otherwise the tap
 * goes to onItemClick. Callers switch the mode with setSelectionMode and push a selected set with
 * updateSelection. Both notify rows with string payloads, so the partial bind refreshes only the
 * selection icon and does not reload the image.
 */
package com.torlenor.wardrobe.ui.recyclebin.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.databinding.ItemRecycleBinGridBinding
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ImageUtils

// ========== 回收站适配器 ==========
 class RecycleBinAdapter(
    private val onItemClick: (ItemModel) -> Unit,
    private val onItemSelectionChanged: (ItemModel, Boolean) -> Unit
) : ListAdapter<ItemModel, RecycleBinAdapter.ViewHolder>(RecycleBinDiffCallback()) {

    /**
     * Read inside the click lambdas when a tap happens, not when the row is bound, so a mode
     * change takes effect on existing listeners even before any rebind.
     */
    private var isSelectionMode = false
    /**
     * Keyed by item.ID; it may hold IDs that are not in currentList, and those simply match no
     * row.
     */
    private val selectedItemIds = mutableSetOf<Long>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemRecycleBinGridBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * Only the first payload is inspected. A matching payload skips image loading and listener
     * rebinding. Any other payload, or none, falls through to super, which does the full bind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isNotEmpty()) {
            val payload = payloads.first()
            if (payload == "selection_changed" || payload == "selection_mode_changed") {
                holder.updateSelectionUI(getItem(position))
                return
            }
        }
        super.onBindViewHolder(holder, position, payloads)
    }

    // ViewHolder内部类
    inner class ViewHolder(private val binding: ItemRecycleBinGridBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Each bind replaces both click listeners, so they always capture the item now shown in
         * this recycled holder.
         */
        fun bind(item: ItemModel) {
            // 为CardView设置背景色
            setupCardBackground()
            bindItemImage(item)
            updateSelectionUI(item)
            bindClickListener(item)
        }

        private fun setupCardBackground() {
            val context = binding.root.context
            val bgColor = ColorManager.getWhiteBgColor(context)
            binding.cardView.setCardBackgroundColor(bgColor)
        }

        private fun bindItemImage(item: ItemModel) {
            ImageUtils.loadItemThumbnail(binding.ivItemImage, item.imgName)
            // The progress view is hidden as soon as the load call returns.
            binding.progressImage.visibility = View.GONE
        }

        /**
         * When selection mode is off, the icon is only hidden and its drawable is left as it was.
         */
        fun updateSelectionUI(item: ItemModel) {
            // 切换选择图标的可见性
            binding.ivSelectionIcon.visibility = if (isSelectionMode) View.VISIBLE else View.GONE

            // 根据当前是否被选中设置图标
            if (isSelectionMode) {
                if (selectedItemIds.contains(item.ID)) {
                    // 已选中状态，使用你的drawable资源
                    binding.ivSelectionIcon.setImageResource(R.drawable.ic_checked)
                } else {
                    // 未选中状态，使用你的drawable资源
                    binding.ivSelectionIcon.setImageResource(R.drawable.ic_unchecked)
                }
            }
        }

        private fun bindClickListener(item: ItemModel) {
            // The card and the root get identical handlers, so a tap on either one acts the same.
            binding.cardView.setOnClickListener {
                if (isSelectionMode) {
                    toggleSelection(item) // 选择状态切换
                    // The holder refreshes its own icon directly instead of notifying the adapter.
                    updateSelectionUI(item)
                } else {
                    onItemClick(item)
                }
            }

            // 根布局的点击监听，与CardView相同
            binding.root.setOnClickListener {
                if (isSelectionMode) {
                    toggleSelection(item)
                    updateSelectionUI(item)
                } else {
                    onItemClick(item)
                }
            }
        }

    }

    // 辅助方法：切换物品选择状态
    private fun toggleSelection(item: ItemModel) {
        // For example, if ID 5 is absent it is added and the callback receives (item, true).
        val isSelected = selectedItemIds.contains(item.ID)
        if (isSelected) {
            selectedItemIds.remove(item.ID)
        } else {
            selectedItemIds.add(item.ID)
        }
        onItemSelectionChanged(item, !isSelected)
    }

    // 公共方法：设置选择模式
    fun setSelectionMode(enabled: Boolean) {
        // The guard avoids redundant full-list notifications. Turning the mode off clears the
        // selection without calling onItemSelectionChanged for the removed items.
        if (isSelectionMode != enabled) {
            isSelectionMode = enabled
            if (!enabled) {
                selectedItemIds.clear()
            }
            notifyItemRangeChanged(0, itemCount, "selection_mode_changed")
        }
    }

    // 公共方法：更新选择状态
    fun updateSelection(selectedIds: Set<Long>) {
        // A snapshot copy is needed because the live set is cleared on the next line.
        val previouslySelectedIds = selectedItemIds.toSet()
        selectedItemIds.clear()
        selectedItemIds.addAll(selectedIds)

        // 只更新状态有变化的item
        val changedIds = (previouslySelectedIds + selectedIds).distinct()
        changedIds.forEach { itemId ->
            val position = currentList.indexOfFirst { it.ID == itemId }
            if (position != -1) {
                notifyItemChanged(position, "selection_changed")
            }
        }
    }

}

/** An item keeps its row while its ID stays; the row is redrawn when its image changes. */
class RecycleBinDiffCallback : DiffUtil.ItemCallback<ItemModel>() {
    override fun areItemsTheSame(oldItem: ItemModel, newItem: ItemModel) = oldItem.ID == newItem.ID

    override fun areContentsTheSame(oldItem: ItemModel, newItem: ItemModel) = oldItem.imgName == newItem.imgName
}

/*
 * Shows wardrobes as radio-style options, with at most one marked selected, tracked by id rather
 * than by position. A tap goes through the view holder's click listener. The listener stores the
 * new id, redraws only the old and new rows, then hands the tapped wardrobe to the callback.
 * Binding compares each item with the stored id to pick the filled or empty indicator and its
 * tint. List updates are diffed by id and by `==`.
 */
package com.torlenor.wardrobe.ui.common.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.WardrobeModel
import com.torlenor.wardrobe.databinding.ItemWardrobeOptionBinding
import com.torlenor.wardrobe.utils.ColorManager

/**
 * 衣橱选项适配器
 * 用于在底部Sheet对话框中显示衣橱列表，支持单选和状态显示
 */
class WardrobeOptionAdapter(
    private val onItemClick: (WardrobeModel) -> Unit
) : ListAdapter<WardrobeModel, WardrobeOptionAdapter.ViewHolder>(WardrobeDiffCallback()) {
    
    /**
     * -1L stands for no selection. Because the row is matched by id, the selection carries over
     * when the list is replaced, and getSelectedWardrobe returns null if no current item has this
     * id.
     */
    private var selectedWardrobeId: Long = -1L
    
    /**
     * 设置选中的衣橱ID
     */
    fun setSelectedWardrobeId(id: Long) {
        // The old id is kept before it is overwritten so the previous row can be redrawn as
        // unselected. If the old and new ids are equal, that row is notified twice.
        val oldId = selectedWardrobeId
        selectedWardrobeId = id
        
        // 刷新旧的选中项和新的选中项
        val oldPosition = currentList.indexOfFirst { it.id == oldId }
        val newPosition = currentList.indexOfFirst { it.id == id }
        
        // indexOfFirst gives -1 for an id not in the current list, so that row is skipped.
        if (oldPosition >= 0) {
            notifyItemChanged(oldPosition)
        }
        if (newPosition >= 0) {
            notifyItemChanged(newPosition)
        }
    }
    
    /**
     * 获取当前选中的衣橱
     */
    fun getSelectedWardrobe(): WardrobeModel? {
        return currentList.find { it.id == selectedWardrobeId }
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemWardrobeOptionBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }
    
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val wardrobe = getItem(position)
        holder.bind(wardrobe)
    }
    
    inner class ViewHolder(
        private val binding: ItemWardrobeOptionBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        
        init {
            binding.root.setOnClickListener {
                // adapterPosition is NO_POSITION while the holder is being removed or awaits
                // layout, and such a tap is ignored.
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    val wardrobe = getItem(position)
                    // The selection is stored before the callback runs, so the callback already
                    // sees the new wardrobe from getSelectedWardrobe.
                    setSelectedWardrobeId(wardrobe.id)
                    onItemClick(wardrobe)
                }
            }
        }
        
        fun bind(wardrobe: WardrobeModel) {
            val context = binding.root.context
            val isSelected = wardrobe.id == selectedWardrobeId
            
            // 设置衣橱名称
            binding.tvWardrobeName.text = wardrobe.name
            binding.tvWardrobeName.setTextColor(ColorManager.getTextColor(context))
            
            // 设置选中状态指示器
            if (isSelected) {
                binding.ivSelectionIndicator.setImageResource(R.drawable.ic_radio_button_selected)
                binding.ivSelectionIndicator.visibility = View.VISIBLE
                binding.ivSelectionIndicator.setColorFilter(
                    ColorManager.getAccentFillColor(context)
                )
            } else {
                binding.ivSelectionIndicator.setImageResource(R.drawable.ic_radio_button_unselected)
                // Both branches set VISIBLE, so a recycled holder always shows an indicator.
                binding.ivSelectionIndicator.visibility = View.VISIBLE
                binding.ivSelectionIndicator.setColorFilter(
                    ColorManager.getGray999Color(context)
                )
            }
        }
    }
    
    private class WardrobeDiffCallback : DiffUtil.ItemCallback<WardrobeModel>() {
        override fun areItemsTheSame(oldItem: WardrobeModel, newItem: WardrobeModel): Boolean {
            // A matching id marks the same row, so an edited name leads to a rebind rather than a
            // remove and insert.
            return oldItem.id == newItem.id
        }
        
        override fun areContentsTheSame(oldItem: WardrobeModel, newItem: WardrobeModel): Boolean {
            return oldItem == newItem
        }
    }
}

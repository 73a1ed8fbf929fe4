/*
 * A RecyclerView adapter that shows a list of items, each with a selection flag, as a picker. The
 * caller replaces the whole list through updateItems, and each bind fills in the row's name,
 * image, selection overlay and colours. A tap does not change anything here: it passes the item
 * and the opposite of its shown state to onItemClick, and the row only changes when the caller
 * supplies a new list.
 */
package com.torlenor.wardrobe.ui.common.dialogs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.databinding.ItemRelatedItemPickerBinding
import com.torlenor.wardrobe.utils.ColorManager

class RelatedItemPickerAdapter(
    private val onItemClick: (ItemModel, Boolean) -> Unit
) : RecyclerView.Adapter<RelatedItemPickerAdapter.ItemViewHolder>() {

    /**
     * Empty until updateItems is first called, and always replaced as a whole rather than edited
     * in place.
     */
    private var items: List<RelatedItemPickerViewModel.ItemWithSelection> = emptyList()

    fun updateItems(newItems: List<RelatedItemPickerViewModel.ItemWithSelection>) {
        items = newItems
        // Every visible row is rebound because the old and new lists are not compared.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val binding = ItemRelatedItemPickerBinding
            .inflate(LayoutInflater.from(parent.context), parent, false)
        return ItemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    inner class ItemViewHolder(private val binding: ItemRelatedItemPickerBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(itemWithSelection: RelatedItemPickerViewModel.ItemWithSelection) {
            val item = itemWithSelection.item
            val isSelected = itemWithSelection.isSelected
            
            // 设置物品名称
            binding.tvItemName.text = item.name ?: binding.root.context.getString(R.string.remaining_unnamed_item)
            
            // 加载物品图片
            loadItemImage(item)
            
            // 更新选中状态显示
            updateSelectionState(isSelected)
            
            // 设置点击监听器
            binding.root.setOnClickListener {
                // This captures the state from bind time, so tapping an unselected row sends true,
                // and the row stays unchanged until a new list arrives.
                onItemClick(item, !isSelected)
            }
            
            // This runs on every bind, so recycled holders always get the current ColorManager
            // colours.
            setupColors()
        }

        private fun loadItemImage(item: ItemModel) {
            val imgName = item.imgName
            // If the name is null, empty or only whitespace, no Glide request is made.
            if (!imgName.isNullOrBlank()) {
                // 加载图片
                Glide.with(binding.root.context)
                    .load(imgName)
                    .centerCrop()
                    .error(R.drawable.ic_item_empty)
                    .placeholder(R.drawable.ic_item_empty)
                    .into(binding.ivItemImage)
            } else {
                // Setting the image here clears any picture left by an earlier bind of this
                // recycled holder.
                binding.ivItemImage.setImageResource(R.drawable.ic_item_empty)
            }
        }

        private fun updateSelectionState(isSelected: Boolean) {
            // Both branches set both views, so a recycled holder never keeps an overlay from an
            // earlier row.
            if (isSelected) {
                binding.vSelectedOverlay.visibility = View.VISIBLE
                binding.ivSelectedIcon.visibility = View.VISIBLE
            } else {
                binding.vSelectedOverlay.visibility = View.GONE
                binding.ivSelectedIcon.visibility = View.GONE
            }
        }

        private fun setupColors() {
            val context = binding.root.context
            // 设置物品名称颜色
            binding.tvItemName.setTextColor(ColorManager.getTextColor(context))
            // 设置选中图标颜色
            binding.ivSelectedIcon.setColorFilter(ColorManager.getAccentTextColor(context))
        }
    }
}

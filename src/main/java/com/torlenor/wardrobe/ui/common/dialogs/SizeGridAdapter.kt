/*
 * Shows size tags in a grid, grouped under a header row for each tag type, and tracks which tags
 * the user has selected. submitGroups flattens the groups into one list where each TagTypeModel
 * header is followed by a SizeItem for each of its tags. getItemViewType and onBindViewHolder both
 * read that list to pick and fill a row. Clicks go out through onItemClick. Selection changes come
 * back in through updateSelectionState, which keeps the selectedItems set and each row's
 * isSelected flag in step.
 */
package com.torlenor.wardrobe.ui.common.dialogs

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torlenor.wardrobe.data.model.TagModel
import com.torlenor.wardrobe.data.model.TagTypeModel
import com.torlenor.wardrobe.databinding.ItemSizeGroupHeaderBinding
import com.torlenor.wardrobe.databinding.ItemSizeTagBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.utils.ColorManager

class SizeGridAdapter(
    private val onItemClick: (SizeItem) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
    }

    /**
     * Holds a mix of TagTypeModel headers and SizeItem rows, in display order, so a position maps
     * straight to one element.
     */
    private val items: MutableList<Any> = mutableListOf()
    /**
     * Kept apart from items. Because SizeItem equality ignores isSelected, adding or removing a
     * copy matches the stored entry.
     */
    private val selectedItems: MutableSet<SizeItem> = mutableSetOf()

    override fun getItemViewType(position: Int): Int {
        // Any element that is not a TagTypeModel is taken to be a SizeItem, so only those two
        // types may go into items.
        return when (items[position]) {
            is TagTypeModel -> TYPE_HEADER
            else -> TYPE_ITEM
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_HEADER -> {
                val binding = ItemSizeGroupHeaderBinding.inflate(inflater, parent, false)
                HeaderViewHolder(binding)
            }
            TYPE_ITEM -> {
                val binding = ItemSizeTagBinding.inflate(inflater, parent, false)
                ItemViewHolder(binding)
            }
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderViewHolder -> holder.bind(items[position] as TagTypeModel)
            is ItemViewHolder -> holder.bind(items[position] as SizeItem)
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Example: groups with 3 and 2 tags give 7 rows, with headers at positions 0 and 4. Each new
     * SizeItem starts unselected, and selectedItems is not cleared here.
     */
    fun submitGroups(groups: List<SizeGroup>) {
        items.clear()
        groups.forEach { group ->
            items.add(group.tagType)
            group.tags.forEach { tag ->
                items.add(SizeItem(tag, group.tagType.ID, false))
            }
        }
        notifyDataSetChanged()
    }

    fun updateSelectionState(sizeItem: SizeItem, isSelected: Boolean) {
        if (isSelected) {
            selectedItems.add(sizeItem)
        } else {
            selectedItems.remove(sizeItem)
        }

        // The match uses SizeItem.equals, which compares only tag ID and type ID. A tag that sits
        // under two types yields two distinct rows.
        val index = items.indexOfFirst {
            it is SizeItem && it == sizeItem
        }

        // If no row matches, the set is still updated but no row is redrawn.
        if (index >= 0) {
            (items[index] as SizeItem).isSelected = isSelected
            notifyItemChanged(index)
        }
    }

    fun clearAllSelections() {
        selectedItems.clear()
        items.forEachIndexed { index, item ->
            if (item is SizeItem) {
                item.isSelected = false
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Returns a copy, so callers cannot change the adapter's set.
     */
    fun getSelectedItems(): Set<SizeItem> = selectedItems.toSet()

    inner class HeaderViewHolder(
        private val binding: ItemSizeGroupHeaderBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(tagType: TagTypeModel) {
            binding.tvGroupTitle.text = localizedSystemName(binding.root.context, tagType)
            // 设置分组标题文字颜色
            binding.tvGroupTitle.setTextColor(
                ColorManager.getTextColor(binding.root.context)
            )
        }
    }

    inner class ItemViewHolder(
        private val binding: ItemSizeTagBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            binding.root.setOnClickListener {
                // The position can be NO_POSITION while the list is being changed. The check
                // avoids indexing items with it.
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    val item = items[position] as SizeItem
                    onItemClick(item)
                }
            }
        }

        fun bind(sizeItem: SizeItem) {
            val context = binding.root.context
            binding.tvSizeTag.text = localizedSystemName(context, sizeItem.tagModel)

            // Selected tags get the accent fill with white text. Others get the tag background and
            // normal text colour.
            if (sizeItem.isSelected) {
                binding.tvSizeTag.setBackgroundColor(
                    ColorManager.getAccentFillForLightContentColor(context)
                )
                binding.tvSizeTag.setTextColor(
                    ColorManager.getColor(context, android.R.color.white)
                )
            } else {
                // 设置标签背景色
                binding.tvSizeTag.setBackgroundColor(
                    ColorManager.getTagBgColor(context))
                binding.tvSizeTag.setTextColor(
                    ColorManager.getTextColor(context)
                )
            }
        }
    }

    data class SizeItem(
        val tagModel: TagModel,
        val typeID: Long,
        var isSelected: Boolean = false
    ) {
        /**
         * Identity is the pair of tag ID and type ID. The mutable isSelected flag is left out so
         * that set lookups and indexOfFirst still work after it changes.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SizeItem) return false
            return tagModel.ID == other.tagModel.ID && typeID == other.typeID
        }

        /**
         * Uses the same two fields as equals, so equal items hash alike.
         */
        override fun hashCode(): Int = tagModel.ID.hashCode() * 31 + typeID.hashCode()
    }

    data class SizeGroup(
        val tagType: TagTypeModel,
        val tags: List<TagModel>
    )
}

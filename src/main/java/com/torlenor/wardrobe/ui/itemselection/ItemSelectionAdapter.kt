/*
 * Shows selectable wardrobe items as cards with an image, a check icon and an optional extra text
 * line. Selected item IDs live in a set inside the adapter, not in the items. updateSelection
 * rebinds only the affected rows with the "selection_changed" payload, and the payload overload of
 * onBindViewHolder then swaps just the icon. updateDisplayProperty changes the extra text for
 * every row at once. Images load from local storage through Glide and fall back to a placeholder
 * view.
 */
package com.torlenor.wardrobe.ui.itemselection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.databinding.ItemWardrobeSelectionBinding
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ImageStorageUtils
import java.io.File

class ItemSelectionAdapter(
    private val onItemClick: (ItemModel) -> Unit
) : ListAdapter<ItemModel, ItemSelectionAdapter.ViewHolder>(ItemDiffCallback()) {
    
    // 缓存选中的衣服ID，而不是整个列表
    private val selectedItemIds: MutableSet<Long> = mutableSetOf()
    private var displayProperty: ItemSelectionDisplayProperty = ItemSelectionDisplayProperty.NONE
    /**
     * Texts are keyed by item ID; a row without an entry shows "-".
     */
    private var displayTexts: Map<Long, String> = emptyMap()

    fun updateDisplayProperty(property: ItemSelectionDisplayProperty, texts: Map<Long, String>) {
        // Map equality compares contents, so passing an equal map with the same property skips the
        // full rebind.
        if (displayProperty == property && displayTexts == texts) return
        displayProperty = property
        displayTexts = texts
        // A full refresh is used because the text line of every visible row may change.
        notifyDataSetChanged()
    }

    companion object {
    }

    private class ItemDiffCallback : DiffUtil.ItemCallback<ItemModel>() {
        override fun areItemsTheSame(oldItem: ItemModel, newItem: ItemModel): Boolean {
            return oldItem.ID == newItem.ID
        }

        override fun areContentsTheSame(oldItem: ItemModel, newItem: ItemModel): Boolean {
            // Only these fields count; a change elsewhere in ItemModel does not rebind the row.
            return oldItem.ID == newItem.ID &&
                    oldItem.imgName == newItem.imgName &&
                    oldItem.name == newItem.name &&
                    oldItem.classID == newItem.classID &&
                    oldItem.subClassID == newItem.subClassID &&
                    oldItem.trash == newItem.trash &&
                    oldItem.memory == newItem.memory
        }

        /**
         * DiffUtil asks for a payload only when the IDs match but the contents differ; this
         * payload sends the row through the icon-only bind path.
         */
        override fun getChangePayload(oldItem: ItemModel, newItem: ItemModel): Any? {
            // 如果ID、图片和名称相同，只刷新选中状态，返回"selection_changed"
            return if (oldItem.ID == newItem.ID &&
                oldItem.imgName == newItem.imgName &&
                oldItem.name == newItem.name) {
                "selection_changed"
            } else {
                null
            }
        }
    }
    
    /**
     * 更新选中状态（支持多选）
     */
    fun updateSelection(selectedIds: Set<Long>) {
        // The old IDs are copied before clear(), or they would be lost before the changed rows are
        // computed.
        val previouslySelected = selectedItemIds.toSet()
        
        // 更新缓存的选中ID
        selectedItemIds.clear()
        selectedItemIds.addAll(selectedIds)
        
        // 只刷新之前选中和当前选中的项目
        val changedIds = (previouslySelected + selectedIds).distinct()
        
        for (itemId in changedIds) {
            // IDs missing from the current list, such as filtered-out items, are skipped but stay
            // in the set. They show as checked when they reappear.
            val position = currentList.indexOfFirst { it.ID == itemId }
            if (position >= 0) {
                notifyItemChanged(position, "selection_changed")
            }
        }
    }
    
    /**
     * 检查项目是否被选中
     */
    fun isItemSelected(itemId: Long): Boolean {
        return selectedItemIds.contains(itemId)
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemWardrobeSelectionBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }
    
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }
    
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Only the first payload is checked; an empty or different payload goes to super, which
        // runs the full bind.
        if (payloads.isNotEmpty() && payloads.first() == "selection_changed") {
            // 只更新选中状态
            val item = getItem(position)
            holder.updateSelectionState(item)
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }
    
    inner class ViewHolder(private val binding: ItemWardrobeSelectionBinding) : 
        RecyclerView.ViewHolder(binding.root) {
        
        /**
         * The single listener set in init reads this value, so clicks report the item bound now;
         * before the first bind a click does nothing.
         */
        private var currentItem: ItemModel? = null
        
        init {
            binding.root.setOnClickListener {
                currentItem?.let { item ->
                    onItemClick(item)
                }
            }
        }
        
        fun bind(item: ItemModel) {
            currentItem = item
            
            // 设置背景
            setupBackgroundColors()
            
            // 加载衣服图片
            loadItemImage(item)
            
            // 设置选中状态
            updateSelectionState(item)

            // Only the property decides visibility; the text is set even while it is hidden.
            binding.tvDisplayProperty.visibility =
                if (displayProperty == ItemSelectionDisplayProperty.NONE) View.GONE else View.VISIBLE
            binding.tvDisplayProperty.text = displayTexts[item.ID] ?: "-"
        }
        
        private fun setupBackgroundColors() {
            // 设置卡片背景色
            val context = binding.root.context
            val whiteBgColor = ColorManager.getWhiteBgColor(context)
            binding.cardView.setCardBackgroundColor(whiteBgColor)
        }
        
        private fun loadItemImage(item: ItemModel) {
            val context = binding.root.context
            val imgName = item.imgName
            
            // A null or empty name shows the placeholder without touching the disk.
            if (imgName.isNullOrEmpty()) {
                showPlaceholder()
                return
            }
            
            val imagePath = ImageStorageUtils.getImagePath(context, imgName)
            
            val imageFile = File(imagePath)
            // A missing file is caught here, so the placeholder view is shown rather than Glide's
            // error drawable.
            if (!imageFile.exists()) {
                showPlaceholder()
                return
            }
            
            val requestOptions = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .fitCenter()
                .placeholder(R.drawable.ic_placeholder)
                .error(R.drawable.ic_placeholder)
            
            Glide.with(context)
                .load(imageFile)
                .apply(requestOptions)
                .into(binding.ivWardrobeImage)
            
            // Hides a placeholder that may still be visible from an earlier bind of this recycled
            // holder.
            binding.ivPlaceholder.visibility = View.GONE
        }
        
        private fun showPlaceholder() {
            // Cancels any Glide load still running for a previous item in this recycled view, so a
            // late image cannot cover the placeholder.
            Glide.with(binding.root.context).clear(binding.ivWardrobeImage)
            binding.ivWardrobeImage.setImageDrawable(null)
            binding.ivPlaceholder.visibility = View.VISIBLE
        }
        
        fun updateSelectionState(item: ItemModel) {
            // Reads the adapter's ID set, so the full bind and the payload path give the same
            // icon.
            val isSelected = isItemSelected(item.ID)
            if (isSelected) {
                binding.ivSelectionIcon.setImageResource(R.drawable.ic_checked)
                binding.ivSelectionIcon.clearColorFilter()
            } else {
                binding.ivSelectionIcon.setImageResource(R.drawable.ic_unchecked)
                binding.ivSelectionIcon.clearColorFilter()
            }
        }
    }
}

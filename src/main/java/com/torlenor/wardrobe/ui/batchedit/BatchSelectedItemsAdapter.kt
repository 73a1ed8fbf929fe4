/*
 * Binds each selected item to a thumbnail cell loaded by its imgName, and lets ListAdapter diff
 * each submitted list so only changed cells are redrawn.
 */
package com.torlenor.wardrobe.ui.batchedit

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.databinding.ItemBatchSelectedImageBinding
import com.torlenor.wardrobe.utils.ImageUtils

/** 批量编辑页顶部的已选单品缩略图条。 */
class BatchSelectedItemsAdapter : ListAdapter<ItemModel, BatchSelectedItemsAdapter.ViewHolder>(
    object : DiffUtil.ItemCallback<ItemModel>() {
        /**
         * Items match by ID, so a reordered list moves cells instead of rebinding them.
         */
        override fun areItemsTheSame(oldItem: ItemModel, newItem: ItemModel) = oldItem.ID == newItem.ID
        /**
         * Contents compare only imgName, the one field the cell shows; other changes to an item do
         * not rebind it.
         */
        override fun areContentsTheSame(oldItem: ItemModel, newItem: ItemModel) = oldItem.imgName == newItem.imgName
    }
) {
    class ViewHolder(val binding: ItemBatchSelectedImageBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemBatchSelectedImageBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        ImageUtils.loadItemThumbnail(holder.binding.ivItemImage, getItem(position).imgName)
    }
}

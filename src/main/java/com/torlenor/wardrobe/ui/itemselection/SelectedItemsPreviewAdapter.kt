package com.torlenor.wardrobe.ui.itemselection

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.databinding.ItemSelectedPreviewBinding
import com.torlenor.wardrobe.utils.ImageStorageUtils
import java.io.File

/** 已选单品预览条：显示缩略图，点击移除。 */
class SelectedItemsPreviewAdapter(
    private val onRemoveClick: (ItemModel) -> Unit
) : ListAdapter<ItemModel, SelectedItemsPreviewAdapter.ViewHolder>(object : DiffUtil.ItemCallback<ItemModel>() {
    override fun areItemsTheSame(oldItem: ItemModel, newItem: ItemModel) = oldItem.ID == newItem.ID
    override fun areContentsTheSame(oldItem: ItemModel, newItem: ItemModel) = oldItem.imgName == newItem.imgName
}) {
    class ViewHolder(val binding: ItemSelectedPreviewBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemSelectedPreviewBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        val image = holder.binding.ivSelectedItem
        item.imgName?.takeIf { it.isNotBlank() }?.let { Glide.with(image).load(File(ImageStorageUtils.getImagePath(image.context, it))).into(image) }
            ?: image.setImageDrawable(null)
        holder.binding.root.setOnClickListener { onRemoveClick(item) }
        holder.binding.ivRemove.setOnClickListener { onRemoveClick(item) }
    }
}

/*
 * Shows a list of image names as a grid of image cells, followed by one trailing add-button cell.
 * Callers replace the whole list with submitImages, or delete and reorder entries with
 * removeImageAt and moveImage, each of which updates the list and then notifies the view.
 * Positions below imageNames.size map to image cells, and the position after them is the add cell.
 * Image cells turn a name into a file and load it with Glide. Clicks go back through the
 * constructor callbacks, using the cell's position at the moment of the click.
 */
package com.torlenor.wardrobe.ui.itemimagemanager

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.torlenor.wardrobe.databinding.ItemExtraImageAddButtonBinding
import com.torlenor.wardrobe.databinding.ItemExtraImageManagerBinding
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ImagePathManager
import java.io.File

/**
 * 附加图管理列表适配器
 */
class ItemExtraImageManagerAdapter(
    private val onAddClick: () -> Unit,
    private val onImageClick: (Int, ImageView) -> Unit,
    private val onDeleteClick: (String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val VIEW_TYPE_IMAGE = 0
        private const val VIEW_TYPE_ADD = 1
    }

    // 当前图片列表
    private val imageNames = mutableListOf<String>()

    init {
        // With stable ids on, getItemId derives each image's id from its name's hash, so a cell
        // keeps its identity when it moves.
        setHasStableIds(true)
    }

    /**
     * 提交图片列表数据
     */
    fun submitImages(newImages: List<String>) {
        imageNames.clear()
        imageNames.addAll(newImages)
        // The whole list is replaced, so every cell is rebound rather than diffed.
        notifyDataSetChanged()
    }

    /**
     * 获取当前图片列表快照
     */
    fun currentImages(): List<String> = imageNames.toList()

    /**
     * 判断指定位置是否是图片位
     */
    fun isImagePosition(position: Int): Boolean {
        return position in imageNames.indices
    }

    /**
     * 删除指定位置的图片
     */
    fun removeImageAt(position: Int): Boolean {
        if (!isImagePosition(position)) return false
        imageNames.removeAt(position)
        notifyItemRemoved(position)
        // The range runs from the removed slot to the end, add cell included. For example, with 3
        // images, removing index 1 leaves itemCount 3, so positions 1 and 2 are refreshed.
        notifyItemRangeChanged(position, itemCount - position)
        return true
    }

    /**
     * 移动图片位置
     */
    fun moveImage(fromPosition: Int, toPosition: Int): Boolean {
        if (!isImagePosition(fromPosition) || !isImagePosition(toPosition)) return false
        // Moving an item onto its own slot counts as success without notifying.
        if (fromPosition == toPosition) return true
        val moved = imageNames.removeAt(fromPosition)
        // toPosition was checked against the pre-removal indices, so after the removal it is at
        // most size, which still fits. For example, [a,b,c] moved 0→2 becomes [b,c] and then
        // [b,c,a].
        imageNames.add(toPosition, moved)
        notifyItemMoved(fromPosition, toPosition)
        return true
    }

    override fun getItemId(position: Int): Long {
        return if (position < imageNames.size) {
            imageNames[position].hashCode().toLong()
        } else {
            // An Int hash widened to Long can never reach Long.MIN_VALUE, so the add cell's id
            // cannot clash with any image id.
            Long.MIN_VALUE
        }
    }

    /**
     * The extra slot is the add cell, so the count is at least 1 even when no images exist.
     */
    override fun getItemCount(): Int = imageNames.size + 1

    override fun getItemViewType(position: Int): Int {
        return if (position < imageNames.size) VIEW_TYPE_IMAGE else VIEW_TYPE_ADD
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_IMAGE) {
            ImageViewHolder(
                ItemExtraImageManagerBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
        } else {
            AddViewHolder(
                ItemExtraImageAddButtonBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ImageViewHolder -> holder.bind(imageNames[position])
            is AddViewHolder -> holder.bind()
        }
    }

    /**
     * 添加按钮 ViewHolder
     */
    inner class AddViewHolder(
        private val binding: ItemExtraImageAddButtonBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind() {
            binding.ivAddIcon.setColorFilter(ColorManager.getGrayE8Color(binding.root.context))
            binding.root.setOnClickListener { onAddClick() }
        }
    }

    /**
     * 图片项 ViewHolder
     */
    inner class ImageViewHolder(
        private val binding: ItemExtraImageManagerBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(imageName: String) {
            val context = binding.root.context
            // A name that already contains a slash is treated as a path. Otherwise
            // ImagePathManager resolves it, and if that returns null the name itself is used.
            val imagePath = if (imageName.contains("/")) {
                imageName
            } else {
                ImagePathManager.getOriginalImagePath(context, imageName) ?: imageName
            }
            val imageFile = File(imagePath)
            if (imageFile.exists()) {
                Glide.with(context)
                    .load(imageFile)
                    .signature(ObjectKey(imageFile.lastModified()))
                    .into(binding.ivImage)
            } else {
                // For a missing file, the old image is cleared so a recycled cell does not show a
                // stale picture, and a gray background is shown instead.
                binding.ivImage.setImageDrawable(null)
                binding.ivImage.setBackgroundColor(ColorManager.getGrayE8Color(context))
            }
            binding.ivDelete.setOnClickListener {
                // The position is read at click time, not captured at bind, so it stays correct
                // after moves and removals. Stale or out-of-range positions are ignored.
                val pos = bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    imageNames.getOrNull(pos)?.let(onDeleteClick)
                }
            }
            binding.ivImage.setOnClickListener {
                val pos = bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION && imageNames.getOrNull(pos) != null) {
                    onImageClick(pos, binding.ivImage)
                }
            }
        }

        fun getPreviewSourceView(): ImageView = binding.ivImage
    }
}

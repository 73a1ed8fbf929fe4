/*
 * Draws a horizontal strip of thumbnail tiles, with an optional add tile at the end. There are two
 * view types: image tiles, which map one-to-one onto items, and a single add tile at index
 * items.size. Every tile is sized once, when its holder is created, from the dp size of
 * thumbnailShape. Image tiles report taps and deletes with the adapter position captured at bind
 * time.
 */
package com.torlenor.wardrobe.ui.inspiration.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.ItemInspirationThumbnailBinding
import com.torlenor.wardrobe.databinding.LayoutAddItemCardBinding
import com.torlenor.wardrobe.ui.inspiration.model.InspirationThumbnailUiModel
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ImageUtils

/**
 * 灵感 / 穿搭缩略图横向列表：与 [ItemInspirationThumbnailBinding] 布局一致。
 */
class InspirationThumbnailAdapter(
    private val onItemClick: (InspirationThumbnailUiModel, Int) -> Unit,
    private val onDeleteClick: (Int) -> Unit = {},
    private val onAddClick: (() -> Unit)? = null,
    private val thumbnailShape: ThumbnailShape = ThumbnailShape.ITEM
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // These sizes are in dp. applyThumbnailSize turns them into pixels for the current screen
    // density.
    enum class ThumbnailShape(val widthDp: Int, val heightDp: Int) {
        /** 竖图 */
        ITEM(60, 80),
        /** 方图 */
        MATCH(80, 80),
    }

    private companion object {
        const val TYPE_IMAGE = 0
        const val TYPE_ADD = 1
    }

    private val items = mutableListOf<InspirationThumbnailUiModel>()
    private var showAddTile = false

    init {
        // With PREVENT_WHEN_EMPTY, RecyclerView waits to restore a saved scroll position until the
        // adapter has items.
        setStateRestorationPolicy(StateRestorationPolicy.PREVENT_WHEN_EMPTY)
    }

    fun submitItems(newItems: List<InspirationThumbnailUiModel>, showAddTile: Boolean = false) {
        items.clear()
        items.addAll(newItems)
        // The add tile needs both the flag and a callback. Passing true while onAddClick is null
        // still gives no tile.
        this.showAddTile = showAddTile && onAddClick != null
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_ADD) {
            val b = LayoutAddItemCardBinding.inflate(inflater, parent, false)
            AddViewHolder(b)
        } else {
            val b = ItemInspirationThumbnailBinding.inflate(inflater, parent, false)
            ImageViewHolder(b)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ImageViewHolder) {
            holder.bind(items[position], position)
        } else if (holder is AddViewHolder) {
            holder.bind()
        }
    }

    // Four items with the add tile give a count of 5.
    override fun getItemCount(): Int = items.size + if (showAddTile) 1 else 0

    // With four items, position 4 is the add tile and positions 0 to 3 are images.
    override fun getItemViewType(position: Int): Int =
        if (showAddTile && position == items.size) TYPE_ADD else TYPE_IMAGE

    private fun applyThumbnailSize(view: View) {
        val density = view.context.resources.displayMetrics.density
        // Adding 0.5 before toInt rounds to the nearest pixel. At density 2.625, 60dp is 157.5,
        // plus 0.5 is 158.0, so the width is 158px.
        val wPx = (thumbnailShape.widthDp * density + 0.5f).toInt()
        val hPx = (thumbnailShape.heightDp * density + 0.5f).toInt()
        val lp = view.layoutParams ?: ViewGroup.MarginLayoutParams(wPx, hPx)
        // The params are reassigned only when the width or height differ, because assigning
        // layoutParams asks for a new layout pass.
        if (lp.width != wPx || lp.height != hPx) {
            lp.width = wPx
            lp.height = hPx
            view.layoutParams = lp
        }
    }

    inner class AddViewHolder(
        private val binding: LayoutAddItemCardBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            // Sizing runs once per holder, at creation. bind never changes the tile size.
            applyThumbnailSize(binding.root)
        }

        fun bind() {
            if (binding.root is androidx.cardview.widget.CardView) {
                (binding.root as androidx.cardview.widget.CardView)
                    .setCardBackgroundColor(ColorManager.getGrayE8Color(binding.root.context))
            }
            binding.ivAddIcon.setColorFilter(ColorManager.getGray999Color(binding.root.context))
            // This tile exists only when onAddClick is non-null, so the safe call always finds a
            // callback here.
            binding.root.setOnClickListener { onAddClick?.invoke() }
        }
    }

    inner class ImageViewHolder(
        private val binding: ItemInspirationThumbnailBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            applyThumbnailSize(binding.root)
        }

        fun bind(item: InspirationThumbnailUiModel, position: Int) {
            // Recycled holders still carry the previous item's filter and background, so both are
            // reset before the new image loads.
            binding.ivImage.clearColorFilter()
            binding.ivImage.setBackgroundColor(
                ColorManager.getGrayE8Color(binding.root.context)
            )

            val src = item.imageName
            // A null or blank imageName shows the placeholder drawable and skips the image loader.
            if (!src.isNullOrBlank()) {
                ImageUtils.loadItemOriginalImage(binding.ivImage, item.imageName)
            } else {
                binding.ivImage.setImageResource(R.drawable.ic_placeholder)
            }

            binding.btnDelete.visibility = if (item.canDelete) View.VISIBLE else View.GONE
            // Both callbacks get the position captured at this bind. submitItems always calls
            // notifyDataSetChanged, so every visible tile is rebound with fresh positions after
            // each update.
            binding.btnDelete.setOnClickListener { onDeleteClick(position) }
            binding.root.setOnClickListener { onItemClick(item, position) }
        }
    }
}

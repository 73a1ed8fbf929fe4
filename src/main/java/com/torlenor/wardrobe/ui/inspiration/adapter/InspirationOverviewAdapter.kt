/*
 * Displays inspirations as a grid of fixed-height cards that can switch into multi-select mode.
 * The adapter owns the item list, the selected IDs, the mode flag and the grid density. The public
 * setters change that state and then refresh the whole list, while a click in selection mode
 * refreshes only its own row. Each bind recomputes the card height and margins from the density
 * and the RecyclerView's width.
 */
package com.torlenor.wardrobe.ui.inspiration.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.InspirationModel
import com.torlenor.wardrobe.databinding.ItemInspirationOverviewGridBinding
import com.torlenor.wardrobe.ui.itemoverview.ItemOverviewGridDensity
import com.torlenor.wardrobe.utils.ImageUtils
import kotlin.math.roundToInt

class InspirationOverviewAdapter(
    private val onItemClick: (InspirationModel) -> Unit
) : RecyclerView.Adapter<InspirationOverviewAdapter.ViewHolder>() {

    companion object {
        /**
         * Padding assumed on each side when the grid width is estimated before the RecyclerView
         * has been measured.
         */
        private const val DEFAULT_GRID_HORIZONTAL_PADDING_DP = 16
    }

    private val items = mutableListOf<InspirationModel>()
    /**
     * Keeps insertion order, so selectedIds() returns IDs in the order they were picked.
     */
    private val selectedIds = linkedSetOf<Long>()
    private var selectionMode = false
    private var gridDensity: ItemOverviewGridDensity = ItemOverviewGridDensity.STANDARD

    init {
        // Stable IDs come from getItemId, which uses each item's ID.
        setHasStableIds(true)
    }

    fun submitItems(newItems: List<InspirationModel>) {
        items.clear()
        items.addAll(newItems)
        // Drops selections whose items are gone, so the selection count only refers to current
        // items.
        selectedIds.retainAll(newItems.map { it.ID }.toSet())
        notifyDataSetChanged()
    }

    fun setSelectionMode(enabled: Boolean) {
        selectionMode = enabled
        if (!enabled) {
            selectedIds.clear()
        }
        notifyDataSetChanged()
    }

    fun toggleSelectAll() {
        // If the selection already covers as many IDs as there are items, the call clears it;
        // otherwise every current item becomes selected. An empty list takes the clear branch.
        if (selectedIds.size == items.size) {
            selectedIds.clear()
        } else {
            selectedIds.clear()
            selectedIds.addAll(items.map { it.ID })
        }
        notifyDataSetChanged()
    }

    fun selectedIds(): List<Long> = selectedIds.toList()

    /**
     * An empty list reports false, even though zero selected equals zero items.
     */
    fun isAllSelected(): Boolean = items.isNotEmpty() && selectedIds.size == items.size

    fun updateGridDensity(density: ItemOverviewGridDensity) {
        if (gridDensity == density) return
        gridDensity = density
        notifyDataSetChanged()
    }

    fun findPositionByItemId(itemId: Long): Int {
        // Returns -1 when no item has that ID.
        return items.indexOfFirst { it.ID == itemId }
    }

    override fun getItemId(position: Int): Long = items.getOrNull(position)?.ID ?: RecyclerView.NO_ID

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemInspirationOverviewGridBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        // The parent is cast with as?, so a parent that is not a RecyclerView gives null and bind
        // falls back to the screen-width estimate.
        return ViewHolder(binding, parent as? RecyclerView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    inner class ViewHolder(
        private val binding: ItemInspirationOverviewGridBinding,
        private val recyclerView: RecyclerView?
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: InspirationModel) {
            val density = binding.root.resources.displayMetrics.density
            // Half the spacing goes on each side of a card, so two neighbouring cards are a full
            // spacingDp apart; e.g. spacingDp 8 at density 2.0 gives 8 px per side.
            val spacingPx = (gridDensity.spacingDp * density / 2f).roundToInt()
            // 列表尚未测量时，按屏幕宽度减去默认左右内边距估算
            val gridWidth = recyclerView?.let { it.width - it.paddingLeft - it.paddingRight }
                ?.takeIf { it > 0 }
                ?: (binding.root.resources.displayMetrics.widthPixels - DEFAULT_GRID_HORIZONTAL_PADDING_DP * density * 2).roundToInt()
            val cardSize = calculateInspirationGridCardSize(
                availableWidth = gridWidth,
                columnCount = gridDensity.columnCount,
                horizontalMargin = spacingPx
            )

            binding.root.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                height = cardSize
                leftMargin = spacingPx
                topMargin = spacingPx
                rightMargin = spacingPx
                bottomMargin = spacingPx
            }

            if (!item.imgName.isNullOrBlank()) {
                ImageUtils.loadItemOriginalImage(binding.ivImage, item.imgName)
            } else {
                binding.ivImage.setImageResource(R.drawable.ic_placeholder)
            }

            // isSelected is captured at bind time, and the click handler depends on
            // notifyItemChanged rebinding the row so that the next click sees the new state.
            val isSelected = selectedIds.contains(item.ID)
            binding.ivSelection.visibility = if (selectionMode) View.VISIBLE else View.GONE
            binding.viewSelectionOverlay.visibility = if (selectionMode && isSelected) View.VISIBLE else View.GONE
            binding.ivSelection.setImageResource(if (isSelected) R.drawable.ic_checked else R.drawable.ic_unchecked)

            binding.root.setOnClickListener {
                if (selectionMode) {
                    if (isSelected) {
                        selectedIds.remove(item.ID)
                    } else {
                        selectedIds.add(item.ID)
                    }
                    notifyItemChanged(bindingAdapterPosition)
                } else {
                    onItemClick(item)
                }
            }
        }
    }
}

// 每列宽度减去两侧外边距，至少为 1 像素
internal fun calculateInspirationGridCardSize(
    availableWidth: Int,
    columnCount: Int,
    horizontalMargin: Int
): Int {
    // E.g. 984 px over 3 columns with 8 px margins gives 328 - 16 = 312 px; the floor of 1 keeps
    // the height positive when the margins exceed the column width.
    val estimatedRawWidth = availableWidth.toFloat() / columnCount
    return (estimatedRawWidth - horizontalMargin * 2f).roundToInt().coerceAtLeast(1)
}

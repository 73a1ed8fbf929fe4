/*
 * Shows wardrobe items in a RecyclerView, either as single-column list rows or as two-column
 * cards, depending on the current layout mode. Callers push state through submitItems,
 * updateLayoutMode, updateDisplayConfig and updateSizeNameMap. Each of these stores a field that
 * the view holders read at bind time, then triggers the rebind it needs. Rows are keyed by item ID
 * for stable ids and diffing, and content equality is delegated to HomeItemListPresentation.
 */
package com.torlenor.wardrobe.ui.wardrobe.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.constants.enums.ItemStatus
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.databinding.ItemHomeDoubleCardBinding
import com.torlenor.wardrobe.databinding.ItemHomeSingleListBinding
import com.torlenor.wardrobe.manager.CurrencyManager
import com.torlenor.wardrobe.ui.wardrobe.HomeLayoutMode
import com.torlenor.wardrobe.ui.wardrobe.HomeListDisplayConfig
import com.torlenor.wardrobe.ui.wardrobe.HomeListDisplayProperty
import com.torlenor.wardrobe.ui.wardrobe.HomeSystemLabel
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ImageUtils
import com.torlenor.wardrobe.utils.ItemStatusStyle
import com.torlenor.wardrobe.utils.RatingUtils

class HomeItemListAdapter(
    private val onItemClick: (ItemModel) -> Unit,
    /** 仅「双列卡片」使用 */
    private val onWearIncrementClick: (ItemModel) -> Unit,
    private val onItemLongClick: (View, ItemModel) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val VIEW_TYPE_SINGLE = 1
        private const val VIEW_TYPE_DOUBLE = 2
    }

    /**
     * Backing list owned by the adapter. submitItems refills it from the caller's list, so later
     * changes to the passed list are not shown until the next submit.
     */
    private val items = mutableListOf<ItemModel>()
    private var layoutMode: HomeLayoutMode = HomeLayoutMode.LIST_SINGLE
    private var displayConfig: HomeListDisplayConfig = HomeListDisplayConfig.DEFAULT
    /**
     * Used only by bindRow, which only the single-list holder calls, so changes matter only in
     * LIST_SINGLE mode.
     */
    private var sizeNameMap: Map<Long, HomeSystemLabel> = emptyMap()

    init {
        // Stable ids let RecyclerView keep views matched to items across full refreshes. This
        // holds only while each item's ID is unique within the list.
        setHasStableIds(true)
    }

    /**
     * An out-of-range position yields NO_ID instead of throwing.
     */
    override fun getItemId(position: Int): Long =
        items.getOrNull(position)?.ID ?: RecyclerView.NO_ID

    override fun getItemCount(): Int = items.size

    /**
     * The view type depends only on the adapter-wide mode, so all rows share one type at a time.
     * Any mode other than LIST_DOUBLE falls back to the single-list row.
     */
    override fun getItemViewType(position: Int): Int = when (layoutMode) {
        HomeLayoutMode.LIST_DOUBLE -> VIEW_TYPE_DOUBLE
        else -> VIEW_TYPE_SINGLE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_DOUBLE -> {
                // attachToRoot is false because RecyclerView attaches the item view itself.
                val binding = ItemHomeDoubleCardBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                DoubleCardViewHolder(binding)
            }

            else -> {
                val binding = ItemHomeSingleListBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                SingleListViewHolder(binding)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (holder) {
            is SingleListViewHolder -> holder.bind(item)
            is DoubleCardViewHolder -> holder.bind(item)
        }
    }

    fun submitItems(
        newItems: List<ItemModel>,
        animateChanges: Boolean = true,
        onCommitted: (() -> Unit)? = null
    ) {
        // Snapshot the old contents before clearing, because the diff callback reads the old list
        // after items has already been overwritten.
        val oldItems = items.toList()
        items.clear()
        items.addAll(newItems)
        if (!animateChanges) {
            // The non-animated path rebinds everything with no per-row animations.
            notifyDataSetChanged()
            onCommitted?.invoke()
        } else {
            // The diff runs synchronously on the calling thread. For example, old [A(1), B(2)] and
            // new [B(2), C(3)] dispatch a removal of A and an insertion of C. B, matched by ID, is
            // reported as changed only if stableContentEquals is false.
            DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize(): Int = oldItems.size
                override fun getNewListSize(): Int = newItems.size

                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    return oldItems[oldItemPosition].ID == newItems[newItemPosition].ID
                }

                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    return oldItems[oldItemPosition].stableContentEquals(newItems[newItemPosition])
                }
            }).dispatchUpdatesTo(this)
            // In both paths, onCommitted runs after all notifications have been dispatched.
            onCommitted?.invoke()
        }
    }

    fun updateLayoutMode(mode: HomeLayoutMode) {
        // The early return skips a needless full rebind. A real change must rebind every row,
        // since getItemViewType changes for all positions.
        if (layoutMode == mode) return
        layoutMode = mode
        notifyDataSetChanged()
    }

    fun updateDisplayConfig(config: HomeListDisplayConfig) {
        if (displayConfig == config) return
        displayConfig = config
        // Rows are rebound only when layoutMode.isListMode is true. Otherwise the new config is
        // just stored and used on the next bind.
        if (layoutMode.isListMode) {
            notifyDataSetChanged()
        }
    }

    fun updateSizeNameMap(map: Map<Long, HomeSystemLabel>) {
        // The reference check comes first so that passing the same instance avoids comparing whole
        // maps.
        if (sizeNameMap === map || sizeNameMap == map) return
        sizeNameMap = map
        if (layoutMode == HomeLayoutMode.LIST_SINGLE) {
            notifyDataSetChanged()
        }
    }

    /**
     * Holders are recycled, so the badge's visibility is set explicitly on both branches.
     * Otherwise a badge could linger from a previous item.
     */
    private fun bindItemStatus(statusBadgeView: TextView, item: ItemModel) {
        val status = ItemStatus.fromValue(item.itemStatus)
        if (!ItemStatusStyle.shouldShowOverviewBadge(
                status = status,
                showStatusBadge = displayConfig.showStatusBadge,
                hideWearingStatusBadge = displayConfig.hideWearingStatusBadge,
            )
        ) {
            statusBadgeView.visibility = View.GONE
            return
        }
        val colors = ItemStatusStyle.overviewColors(statusBadgeView.context, status)
        statusBadgeView.text = statusBadgeView.context.getString(status.displayNameResId)
        statusBadgeView.setTextColor(colors.textColor)
        statusBadgeView.background = ItemStatusStyle.createCapsuleBackground(
            statusBadgeView.context,
            colors.backgroundColor,
            11f
        )
        statusBadgeView.visibility = View.VISIBLE
    }

    /**
     * The label comes from the property's resource. The value is formatted by
     * HomeItemListPresentation, using the current size map and the currency formatter.
     */
    private fun bindRow(
        titleView: TextView,
        valueView: TextView,
        item: ItemModel,
        property: HomeListDisplayProperty,
    ) {
        titleView.setText(property.labelRes)
        valueView.text = HomeItemListPresentation.formatPropertyValue(
            context = valueView.context,
            item = item,
            property = property,
            sizeNameMap = sizeNameMap,
            formatPrice = CurrencyManager.getInstance(valueView.context)::formatPrice,
        )
    }

    private fun applyCardBackground(cardView: CardView, context: Context) {
        cardView.setCardBackgroundColor(ColorManager.getWhiteBgColor(context))
    }

    /**
     * Lays out four property rows taken from displayConfig.row1 to row4, plus the thumbnail and
     * status badge.
     */
    private inner class SingleListViewHolder(
        private val binding: ItemHomeSingleListBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ItemModel) {
            binding.root.setBackgroundColor(ColorManager.getBgColor(binding.root.context))
            ImageUtils.loadItemThumbnail(binding.ivItemImage, item.imgName)
            bindItemStatus(binding.tvItemStatusBadge, item)
            bindRow(binding.tvTitle1, binding.tvValue1, item, displayConfig.row1)
            bindRow(binding.tvTitle2, binding.tvValue2, item, displayConfig.row2)
            bindRow(binding.tvTitle3, binding.tvValue3, item, displayConfig.row3)
            bindRow(binding.tvTitle4, binding.tvValue4, item, displayConfig.row4)

            // Listeners are reassigned on every bind so they capture the current item, not an item
            // from an earlier binding of this recycled view.
            binding.root.setOnClickListener { onItemClick(item) }
            binding.root.setOnLongClickListener {
                onItemLongClick(it, item)
                // Returning true consumes the long press, so no click is delivered after it.
                true
            }
        }
    }

    /**
     * The two-column card adds a rating badge, headline and detail text, and the wear-increment
     * button.
     */
    inner class DoubleCardViewHolder(
        private val binding: ItemHomeDoubleCardBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ItemModel) {
            val context = binding.root.context
            ImageUtils.loadItemThumbnail(binding.ivItemImage, item.imgName)
            applyCardBackground(binding.cardView, context)
            bindItemStatus(binding.tvItemStatusBadge, item)
            // The rating is normalized first. The badge shows only when showRating is on and the
            // value is above zero, so a rating of 0 hides it.
            val ratingValue = RatingUtils.normalize(item.rating)
            binding.tvRatingBadge.visibility = if (displayConfig.showRating && ratingValue > 0) View.VISIBLE else View.GONE
            // The text is set even when the badge is hidden. orEmpty turns a null display text
            // into an empty string.
            binding.tvRatingBadge.text = RatingUtils.displayText(ratingValue).orEmpty()
            binding.tvRatingBadge.setTextColor(ColorManager.getAccentTextColor(context))
            binding.tvRatingBadge.background = ItemStatusStyle.createCapsuleBackground(
                context,
                ColorManager.getWhiteBgColor(context),
                11f
            )
            // Headline and detail come from one presentation call, so both texts describe the same
            // item consistently.
            val detailText = HomeItemListPresentation.doubleCardText(
                context = context,
                item = item,
                formatPrice = CurrencyManager.getInstance(context)::formatPrice
            )
            binding.tvAvgPrice.text = detailText.headline
            binding.tvDetail.text = detailText.detail
            // This is the only place onWearIncrementClick is wired.
            binding.btnWearIncrement.setOnClickListener { onWearIncrementClick(item) }

            binding.root.setOnClickListener { onItemClick(item) }
            binding.root.setOnLongClickListener {
                onItemLongClick(it, item)
                true
            }
        }
    }

    /**
     * Used by the DiffUtil callback in submitItems to decide whether a matched row needs
     * rebinding.
     */
    private fun ItemModel.stableContentEquals(other: ItemModel): Boolean =
        HomeItemListPresentation.stableContentEquals(this, other)
}

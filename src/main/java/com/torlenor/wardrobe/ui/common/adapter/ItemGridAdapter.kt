/*
 * Shows wardrobe items as grid cards in a RecyclerView, with support for a selection mode, drag
 * reordering and switchable display and density settings. submitList replaces the backing list and
 * diffs it against a snapshot of the old one, so only changed rows are rebound. The inner holder
 * reads the adapter's shared state (selection flags, display config, sort type, grid density) at
 * bind time, so each update method stores the new value first and then asks for a rebind. Density
 * changes use a payload so only text, badge and selection parts are redrawn. During a drag,
 * onItemMove reorders the list step by step, and onDragFinished reports the final order.
 */
package com.torlenor.wardrobe.ui.common.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.constants.enums.ItemStatus
import com.torlenor.wardrobe.constants.enums.SortType
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.databinding.ItemStatisticsResultGridBinding
import com.torlenor.wardrobe.manager.CurrencyManager
import com.torlenor.wardrobe.ui.itemoverview.ItemOverviewDisplayConfig
import com.torlenor.wardrobe.ui.itemoverview.ItemOverviewDisplayMode
import com.torlenor.wardrobe.ui.itemoverview.ItemOverviewDisplayPresentation
import com.torlenor.wardrobe.ui.itemoverview.ItemOverviewFixedProperty
import com.torlenor.wardrobe.ui.itemoverview.ItemOverviewGridDensity
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ImageUtils
import com.torlenor.wardrobe.utils.ItemStatusStyle
import java.util.Collections

class ItemGridAdapter(
    private val onItemClick: (ItemModel) -> Unit,
    private val onItemSelectionToggle: (ItemModel) -> Unit
) : RecyclerView.Adapter<ItemGridAdapter.GridViewHolder>() {

    private companion object {
        /**
         * When this token is among the payloads, onBindViewHolder only calls bindDensity, skipping
         * the image reload and click listener setup that a full bind does.
         */
        const val PAYLOAD_GRID_DENSITY = "payload_grid_density"
    }

    /**
     * The backing list is changed in place by submitList and onItemMove, and every position lookup
     * in the adapter indexes into it.
     */
    private val items = mutableListOf<ItemModel>()

    var isDragEnabled: Boolean = false
    var onOrderChanged: ((List<ItemModel>) -> Unit)? = null

    private var isSelectionMode: Boolean = false
    /**
     * These IDs are checked only while isSelectionMode is true, to choose the checked or unchecked
     * icon.
     */
    private var selectedItemIds: Set<Long> = emptySet()
    private var displayConfig: ItemOverviewDisplayConfig =
        ItemOverviewDisplayConfig(ItemOverviewDisplayMode.DYNAMIC, ItemOverviewFixedProperty.NAME)

    private var currentSortType: SortType = SortType.RECENT_ADDED
    private var gridDensity: ItemOverviewGridDensity = ItemOverviewGridDensity.STANDARD

    init {
        // Stable IDs come from ItemModel.ID, so IDs should be unique within a list for
        // RecyclerView to track rows correctly across changes.
        setHasStableIds(true)
        // Scroll state is not restored while the adapter has no items, so restoration waits for
        // the first non-empty submitList.
        setStateRestorationPolicy(StateRestorationPolicy.PREVENT_WHEN_EMPTY)
    }

    override fun getItemId(position: Int): Long {
        // Positions outside the list return NO_ID instead of throwing.
        return if (position in items.indices) items[position].ID else RecyclerView.NO_ID
    }

    override fun getItemCount(): Int = items.size

    fun submitList(newItems: List<ItemModel>?, commitCallback: Runnable? = null) {
        // The old contents are copied before the clear, because the diff callback compares them
        // against the new list after items has already been replaced.
        val oldItems = ArrayList(items)
        // A null list is treated as empty, which removes every row.
        val safeNewItems = newItems ?: emptyList()
        items.clear()
        items.addAll(safeNewItems)
        // The diff runs on the calling thread. Rows are matched by ID, and a matched row is
        // rebound only if one of the listed fields differs. A change in any other ItemModel field
        // does not refresh that row.
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = oldItems.size
            override fun getNewListSize(): Int = safeNewItems.size

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldItems[oldItemPosition].ID == safeNewItems[newItemPosition].ID
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val oldItem = oldItems[oldItemPosition]
                val newItem = safeNewItems[newItemPosition]
                return oldItem.ID == newItem.ID &&
                    oldItem.imgName == newItem.imgName &&
                    oldItem.name == newItem.name &&
                    oldItem.globalOrder == newItem.globalOrder &&
                    oldItem.price == newItem.price &&
                    oldItem.dateOfPurchase == newItem.dateOfPurchase &&
                    oldItem.purchaseDateText == newItem.purchaseDateText &&
                    oldItem.wearStatsMode == newItem.wearStatsMode &&
                    oldItem.wearCount == newItem.wearCount &&
                    oldItem.avgPrice == newItem.avgPrice &&
                    oldItem.longWearDays == newItem.longWearDays &&
                    oldItem.relatedMatchCount == newItem.relatedMatchCount &&
                    oldItem.recent == newItem.recent &&
                    oldItem.brandName == newItem.brandName &&
                    oldItem.itemStatus == newItem.itemStatus &&
                    oldItem.suitableTempEnabled == newItem.suitableTempEnabled &&
                    oldItem.suitableTempMin == newItem.suitableTempMin &&
                    oldItem.suitableTempMax == newItem.suitableTempMax &&
                    oldItem.rating == newItem.rating
            }
        }).dispatchUpdatesTo(this)
        // The callback runs only after the updates have been dispatched, so it sees the adapter in
        // its new state.
        commitCallback?.run()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GridViewHolder {
        val binding = ItemStatisticsResultGridBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return GridViewHolder(binding)
    }

    override fun onBindViewHolder(holder: GridViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onBindViewHolder(holder: GridViewHolder, position: Int, payloads: MutableList<Any>) {
        // Any payload equal to the density token leads to a partial bind. No payloads, or only
        // other payloads, fall through to a full bind.
        if (payloads.any { it == PAYLOAD_GRID_DENSITY }) {
            holder.bindDensity(items[position])
        } else {
            onBindViewHolder(holder, position)
        }
    }

    /**
     * Adjacent swaps shift the rows in between by one. For example, moving from 1 to 3 swaps (1,2)
     * and then (2,3), so the dragged item lands at 3 and the old items at 2 and 3 move up to 1 and
     * 2. A single notifyItemMoved then matches that result.
     */
    fun onItemMove(fromPosition: Int, toPosition: Int) {
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(items, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(items, i, i - 1)
            }
        }
        notifyItemMoved(fromPosition, toPosition)
    }

    fun onDragFinished() {
        // A copy is passed so the listener gets a snapshot that later moves do not change.
        onOrderChanged?.invoke(items.toList())
    }

    fun updateSelectionState(isSelectionMode: Boolean, selectedItemIds: Set<Long>) {
        this.isSelectionMode = isSelectionMode
        this.selectedItemIds = selectedItemIds
        // Every row is fully rebound so the selection icons appear, hide or update their checked
        // state.
        notifyDataSetChanged()
    }

    fun updateDisplayConfig(config: ItemOverviewDisplayConfig, sortType: SortType) {
        // A full refresh is skipped when the config equals the current one and the sort type is
        // unchanged.
        if (displayConfig == config && currentSortType == sortType) return
        displayConfig = config
        currentSortType = sortType
        notifyDataSetChanged()
    }

    fun updateGridDensity(density: ItemOverviewGridDensity) {
        if (gridDensity == density) return
        gridDensity = density
        // Every row is rebound with the density payload, so images stay loaded and only the text
        // and badges change.
        notifyItemRangeChanged(0, itemCount, PAYLOAD_GRID_DENSITY)
    }

    /**
     * Returns -1 when no item has that ID.
     */
    fun findPositionByItemId(itemId: Long): Int = items.indexOfFirst { it.ID == itemId }

    inner class GridViewHolder(
        private val binding: ItemStatisticsResultGridBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            // This runs once per holder, because it changes the view's layout params permanently.
            // A second run would set the start margin from the end margin that has already been
            // zeroed.
            applyItemBadgePositions(binding)
        }

        fun bind(item: ItemModel) {
            setupCardBackground(binding)
            bindItemImage(binding, item)
            bindDensity(item)

            // The listener checks isSelectionMode when the click happens, not when the row was
            // bound, so a mode switch takes effect on the next tap.
            val clickListener = View.OnClickListener {
                if (isSelectionMode) {
                    onItemSelectionToggle(item)
                } else {
                    onItemClick(item)
                }
            }
            binding.cardView.setOnClickListener(clickListener)
            // The same listener goes on both the card and the root, so a tap anywhere in the cell
            // is handled.
            binding.root.setOnClickListener(clickListener)
        }

        fun bindDensity(item: ItemModel) {
            // Alpha is reset to fully opaque on every full or density bind, so a value left on a
            // recycled view does not carry over.
            binding.titleContainer.alpha = 1f
            binding.tvItemStatusBadge.alpha = 1f
            bindItemStatus(binding, item)
            bindDisplayMeta(binding, item)
            bindSelectionState(binding, item)
        }
    }

    // Moves the selection icon to the start edge and the status badge to the top of the image.
    private fun applyItemBadgePositions(binding: ItemStatisticsResultGridBinding) {
        val selectionParams = binding.ivSelection.layoutParams as ConstraintLayout.LayoutParams
        selectionParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        selectionParams.endToEnd = ConstraintLayout.LayoutParams.UNSET
        // The end margin is copied to the start side before it is cleared, so the icon keeps the
        // same spacing on its new edge.
        selectionParams.marginStart = selectionParams.marginEnd
        selectionParams.marginEnd = 0
        binding.ivSelection.layoutParams = selectionParams

        val statusParams = binding.tvItemStatusBadge.layoutParams as ConstraintLayout.LayoutParams
        statusParams.topToTop = binding.ivItemImage.id
        statusParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
        // The bottom margin becomes the top margin before it is cleared, for the same reason as
        // the selection icon above.
        statusParams.topMargin = statusParams.bottomMargin
        statusParams.bottomMargin = 0
        binding.tvItemStatusBadge.layoutParams = statusParams
    }

    private fun setupCardBackground(binding: ItemStatisticsResultGridBinding) {
        binding.cardView.setCardBackgroundColor(ColorManager.getWhiteBgColor(binding.root.context))
    }

    private fun bindItemImage(binding: ItemStatisticsResultGridBinding, item: ItemModel) {
        ImageUtils.loadItemThumbnail(binding.ivItemImage, item.imgName)
        // The progress indicator is hidden as soon as the thumbnail load starts.
        binding.progressImage.visibility = View.GONE
    }

    private fun bindItemStatus(binding: ItemStatisticsResultGridBinding, item: ItemModel) {
        // An image-only density hides the badge whatever the display config says.
        if (gridDensity.imageOnly) {
            binding.tvItemStatusBadge.visibility = View.GONE
            return
        }
        val status = ItemStatus.fromValue(item.itemStatus)
        // Whether the badge shows depends on the status and on two display config flags, one for
        // status badges in general and one for hiding the wearing status.
        if (!ItemStatusStyle.shouldShowOverviewBadge(
                status,
                displayConfig.showStatusBadge,
                displayConfig.hideWearingStatusBadge
            )
        ) {
            binding.tvItemStatusBadge.visibility = View.GONE
            return
        }
        val colors = ItemStatusStyle.overviewColors(binding.root.context, status)
        binding.tvItemStatusBadge.apply {
            text = context.getString(status.displayNameResId)
            setTextColor(colors.textColor)
            background = ItemStatusStyle.createCapsuleBackground(
                context,
                colors.backgroundColor,
                11f
            )
            visibility = View.VISIBLE
        }
    }

    private fun bindDisplayMeta(binding: ItemStatisticsResultGridBinding, item: ItemModel) {
        if (gridDensity.imageOnly) {
            binding.titleContainer.visibility = View.GONE
            // The text is cleared along with hiding the container, so a recycled view does not
            // keep an old caption.
            binding.tvItemMeta.text = ""
            return
        }
        val meta = resolveDisplayMetaText(binding.root.context, item)
        // A null result hides the title area, and an empty string is set in its place.
        binding.titleContainer.visibility = if (meta != null) View.VISIBLE else View.GONE
        binding.tvItemMeta.text = meta.orEmpty()
    }

    private fun bindSelectionState(binding: ItemStatisticsResultGridBinding, item: ItemModel) {
        binding.ivSelection.visibility = if (isSelectionMode) View.VISIBLE else View.GONE
        // The icon is only updated in selection mode. Otherwise the view is already hidden.
        if (!isSelectionMode) return

        binding.ivSelection.setImageResource(getSelectionIconRes(item.ID))
    }

    private fun resolveDisplayMetaText(context: Context, item: ItemModel): String? {
        // A price formatter built on the currency manager is handed to the shared presentation
        // logic, which chooses the caption from the config, sort type and density.
        val currencyManager = CurrencyManager.getInstance(context)
        return ItemOverviewDisplayPresentation.resolveDisplayText(
            context = context,
            item = item,
            config = displayConfig,
            sortType = currentSortType,
            gridDensity = gridDensity,
            priceFormatter = { price -> currencyManager.formatPrice(price) }
        )
    }

    private fun getSelectionIconRes(itemId: Long): Int {
        // Selection is looked up by item ID, so it follows the item even if its position changes.
        return if (selectedItemIds.contains(itemId)) {
            R.drawable.ic_item_selected
        } else {
            R.drawable.ic_item_unselected
        }
    }
}

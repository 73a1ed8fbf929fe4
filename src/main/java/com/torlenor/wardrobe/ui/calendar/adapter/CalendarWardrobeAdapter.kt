/*
 * Shows one calendar day as a RecyclerView list of wardrobe image rows with an optional remark
 * card, and supports selection, drag reordering and grid-dependent margins. submitList replaces
 * the whole list and animates the difference with DiffUtil. updateSelectionState and
 * updateGridSpanCount change shared adapter state, then send string payloads so that only the
 * affected rows are partially rebound. The inner view holders read that shared state (items,
 * isSelectionMode, selectedWearLogIds, gridSpanCount) directly when they bind or handle touches. A
 * drag starts in ImageViewHolder's touch listener after a long press, runs through onItemMove, and
 * its final order is read once through consumePendingOrderChange.
 */
package com.torlenor.wardrobe.ui.calendar.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.ItemCalendarRemarkBinding
import com.torlenor.wardrobe.databinding.ItemCalendarWardrobeBinding
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.HapticFeedbackUtils
import com.torlenor.wardrobe.utils.ImageStorageUtils
import java.io.File
import java.util.Collections
import kotlin.math.abs

/**
 * Only onItemClick must be supplied; the other callbacks default to no-ops, so a host that omits
 * them gets clicks and long presses with no further effect.
 */
class CalendarWardrobeAdapter(
    private val onItemClick: (position: Int, imageData: WardrobeImageData, imageView: ImageView) -> Unit,
    private val onItemLongPress: (sourceView: View, position: Int, imageData: WardrobeImageData) -> Unit = { _, _, _ -> },
    private val onItemSelectionToggle: (wearLogId: Long) -> Unit = {},
    private val onRemarkToggle: () -> Unit = {},
    private val onRemarkClick: () -> Unit = {}
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // The payload strings are compared by value in the payload overload of onBindViewHolder, so
    // each must stay distinct.
    companion object {
        private const val DEFAULT_GRID_SPAN_COUNT = 3
        private const val VIEW_TYPE_IMAGE = 0
        private const val VIEW_TYPE_REMARK = 1
        private const val PAYLOAD_SELECTION_STATE = "selection_state"
        private const val PAYLOAD_GRID_SPAN_COUNT = "grid_span_count"
    }

    // ImageItem is identified by wearLogId and RemarkCard by stableId, and both feed getItemId and
    // the diff, so a RemarkCard's stableId must not equal any wearLogId in the same list.
    sealed class CalendarListItem {
        data class ImageItem(
            val imageData: WardrobeImageData,
            val wearLogId: Long,
            val isCover: Boolean = false,
            val canDrag: Boolean = false
        ) : CalendarListItem()

        data class RemarkCard(
            val stableId: Long,
            val remark: String?,
            val hasLogs: Boolean,
            val isExpanded: Boolean
        ) : CalendarListItem()
    }

    // The single list the adapter reads from; submitList replaces it and onItemMove reorders it in
    // place.
    private val items = mutableListOf<CalendarListItem>()
    private var isSelectionMode = false
    private val selectedWearLogIds = mutableSetOf<Long>()
    private var gridSpanCount = DEFAULT_GRID_SPAN_COUNT
    // Set by onItemMove and cleared by submitList and consumePendingOrderChange, so a newly
    // submitted list discards an unread drag order.
    private var hasPendingOrderChange = false

    // Called from ImageViewHolder's touch listener when a drag should begin; while it is null,
    // drag requests are dropped.
    var onStartDragRequested: ((RecyclerView.ViewHolder) -> Unit)? = null

    init {
        // Stable IDs come from getItemId, so the same wear log keeps its identity when positions
        // shift.
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        // getOrNull makes an out-of-range position return NO_ID instead of throwing.
        return when (val item = items.getOrNull(position)) {
            is CalendarListItem.ImageItem -> item.wearLogId
            is CalendarListItem.RemarkCard -> item.stableId
            null -> RecyclerView.NO_ID
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // This indexes directly and throws for an out-of-range position, unlike getItemId.
        return when (items[position]) {
            is CalendarListItem.ImageItem -> VIEW_TYPE_IMAGE
            is CalendarListItem.RemarkCard -> VIEW_TYPE_REMARK
        }
    }

    // A null list is treated as empty, which clears the adapter and dispatches removals for every
    // old row.
    fun submitList(newItems: List<CalendarListItem>?) {
        // The old contents are copied first, because items is cleared on the next line and the
        // diff still needs them.
        val oldItems = ArrayList(items)
        val nextItems = newItems.orEmpty()
        items.clear()
        items.addAll(nextItems)
        hasPendingOrderChange = false

        val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = oldItems.size

            override fun getNewListSize(): Int = nextItems.size

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val oldItem = oldItems[oldItemPosition]
                val newItem = nextItems[newItemPosition]
                return when {
                    // Items of different kinds never match, so an image that becomes a remark is
                    // treated as a removal plus an insertion.
                    oldItem is CalendarListItem.ImageItem && newItem is CalendarListItem.ImageItem ->
                        oldItem.wearLogId == newItem.wearLogId
                    oldItem is CalendarListItem.RemarkCard && newItem is CalendarListItem.RemarkCard ->
                        oldItem.stableId == newItem.stableId
                    else -> false
                }
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // Data class equality compares every field, so a change in imageData, isCover or
                // canDrag makes DiffUtil report a change and the row is rebound.
                return oldItems[oldItemPosition] == nextItems[newItemPosition]
            }
        })

        // Updates are dispatched only after items holds the new list, so any rebind they trigger
        // reads the new data.
        diffResult.dispatchUpdatesTo(this)
    }

    fun isRemarkPosition(position: Int): Boolean {
        // The range check lets callers pass any position, such as NO_POSITION, and get false.
        return position in 0 until itemCount && items[position] is CalendarListItem.RemarkCard
    }

    fun canDragPosition(position: Int): Boolean {
        // Only image rows can be dragged, and none can while selection mode is on.
        val item = items.getOrNull(position) as? CalendarListItem.ImageItem ?: return false
        return !isSelectionMode && item.canDrag
    }

    fun updateSelectionState(
        enabled: Boolean,
        selectedIds: Set<Long>
    ) {
        val previousSelectionMode = isSelectionMode
        // A copy is taken because selectedWearLogIds is cleared below. Example: previous {1, 2}
        // and new {2, 3} give changedIds {1, 3}.
        val previousSelectedIds = selectedWearLogIds.toSet()
        // Ids whose selected state flipped between the old and new selection
        val changedIds = previousSelectedIds.minus(selectedIds).plus(selectedIds.minus(previousSelectedIds))

        isSelectionMode = enabled
        selectedWearLogIds.clear()
        selectedWearLogIds.addAll(selectedIds)

        // Switching the mode rebinds every row, including the remark card, which dims and stops
        // taking clicks. It then returns, because every row has already been refreshed.
        if (previousSelectionMode != enabled) {
            notifyItemRangeChanged(0, itemCount, PAYLOAD_SELECTION_STATE)
            return
        }

        // When the mode stays the same, only image rows whose id is in changedIds are refreshed.
        items.forEachIndexed { index, item ->
            if (item is CalendarListItem.ImageItem && changedIds.contains(item.wearLogId)) {
                notifyItemChanged(index, PAYLOAD_SELECTION_STATE)
            }
        }
    }

    // Returns early when the span is unchanged, so repeated calls with the same value cause no
    // rebinds.
    fun updateGridSpanCount(spanCount: Int) {
        if (gridSpanCount == spanCount) {
            return
        }

        gridSpanCount = spanCount
        // Only image rows are notified, because only their top margin depends on the span count.
        items.forEachIndexed { index, item ->
            if (item is CalendarListItem.ImageItem) {
                notifyItemChanged(index, PAYLOAD_GRID_SPAN_COUNT)
            }
        }
    }

    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // Only the two endpoints are checked for canDrag; rows between them are shifted without a
        // check.
        if (!canDragPosition(fromPosition) || !canDragPosition(toPosition) || fromPosition == toPosition) {
            return false
        }

        // Adjacent swaps move the item step by step. Example: from 1 to 4 swaps (1,2), (2,3) and
        // (3,4), so the item lands at index 4 and rows 2 to 4 each shift up by one.
        if (fromPosition < toPosition) {
            for (index in fromPosition until toPosition) {
                Collections.swap(items, index, index + 1)
            }
        } else {
            for (index in fromPosition downTo toPosition + 1) {
                Collections.swap(items, index, index - 1)
            }
        }

        hasPendingOrderChange = true
        // A single notifyItemMoved matches the list change, because the swaps together move just
        // one item.
        notifyItemMoved(fromPosition, toPosition)
        return true
    }

    // Returns the wear log ids of the image rows in their current order at most once per drag
    // session. It returns null when nothing has moved since the last submit or consume.
    fun consumePendingOrderChange(): List<Long>? {
        if (!hasPendingOrderChange) {
            return null
        }

        hasPendingOrderChange = false
        return items.mapNotNull { (it as? CalendarListItem.ImageItem)?.wearLogId }
    }

    // Any view type other than VIEW_TYPE_REMARK creates an image holder.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_REMARK -> {
                val binding = ItemCalendarRemarkBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                RemarkViewHolder(binding)
            }

            else -> {
                val binding = ItemCalendarWardrobeBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                ImageViewHolder(binding)
            }
        }
    }

    // The casts rely on getItemViewType having chosen a holder that matches the item at this
    // position.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ImageViewHolder -> holder.bind(items[position] as CalendarListItem.ImageItem, position)
            is RemarkViewHolder -> holder.bind(items[position] as CalendarListItem.RemarkCard)
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        var handled = false

        // The span payload applies only to image holders, where it updates margins without
        // reloading the image.
        if (payloads.contains(PAYLOAD_GRID_SPAN_COUNT) && holder is ImageViewHolder) {
            holder.updateGridSpacing(position)
            handled = true
        }

        // Both holder types handle the selection payload, because a mode change notifies every
        // row.
        if (payloads.contains(PAYLOAD_SELECTION_STATE)) {
            when (holder) {
                is ImageViewHolder -> holder.bindSelectionState(items[position] as CalendarListItem.ImageItem)
                is RemarkViewHolder -> holder.bindSelectionState()
            }
            handled = true
        }

        // An empty payload list, or one with only unknown payloads, falls back to the full bind.
        if (!handled) {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    inner class ImageViewHolder(private val binding: ItemCalendarWardrobeBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * The touch slop is in pixels, matching the rawX and rawY deltas it is compared with.
         */
        private val touchSlop = ViewConfiguration.get(binding.root.context).scaledTouchSlop
        /**
         * Set in bind and read by the listeners, so a click acts on the item this holder currently
         * shows.
         */
        private var currentItem: CalendarListItem.ImageItem? = null
        private var downRawX = 0f
        private var downRawY = 0f
        private var isLongPressActive = false
        private var hasStartedDrag = false

        init {
            // The listener always returns false, so it only tracks gesture state and leaves click
            // and long-click detection to the view.
            binding.root.setOnTouchListener { _, event ->
                val position = bindingAdapterPosition
                val item = currentItem
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        // Raw screen coordinates keep the measured delta independent of the view's
                        // own movement.
                        downRawX = event.rawX
                        downRawY = event.rawY
                        isLongPressActive = false
                        hasStartedDrag = false
                    }

                    MotionEvent.ACTION_MOVE -> {
                        // After a long press, start a drag once the finger moves past the touch slop
                        if (
                            position == RecyclerView.NO_POSITION ||
                            item == null ||
                            isSelectionMode ||
                            !item.canDrag ||
                            !isLongPressActive ||
                            hasStartedDrag
                        ) {
                            return@setOnTouchListener false
                        }

                        val deltaX = event.rawX - downRawX
                        val deltaY = event.rawY - downRawY
                        // Example: with a slop of 8 px, a move of 5 px across and 3 px down keeps
                        // waiting, and a move of 9 px across starts the drag.
                        if (abs(deltaX) <= touchSlop && abs(deltaY) <= touchSlop) {
                            return@setOnTouchListener false
                        }

                        // Clearing the flag and setting hasStartedDrag means only one drag request
                        // is made per gesture.
                        isLongPressActive = false
                        hasStartedDrag = true
                        onStartDragRequested?.invoke(this)
                    }

                    // The gesture ends here, so the next gesture must begin with a new long press.
                    MotionEvent.ACTION_UP,
                    MotionEvent.ACTION_CANCEL -> {
                        isLongPressActive = false
                        hasStartedDrag = false
                    }
                }

                false
            }

            // In selection mode a tap toggles this row's wear log. Otherwise it passes the
            // position, image data and image view to onItemClick.
            binding.root.setOnClickListener {
                val position = bindingAdapterPosition
                val item = currentItem
                if (position == RecyclerView.NO_POSITION || item == null) {
                    return@setOnClickListener
                }
                if (isSelectionMode) {
                    onItemSelectionToggle(item.wearLogId)
                } else {
                    onItemClick(position, item.imageData, binding.ivWardrobeImage)
                }
            }

            // In selection mode the long press is consumed with no effect. Otherwise it gives
            // haptic feedback and arms the drag, even for rows that cannot be dragged, because
            // ACTION_MOVE checks canDrag later.
            binding.root.setOnLongClickListener {
                val position = bindingAdapterPosition
                val item = currentItem
                if (position == RecyclerView.NO_POSITION || item == null) {
                    return@setOnLongClickListener false
                }
                if (isSelectionMode) {
                    return@setOnLongClickListener true
                }

                HapticFeedbackUtils.performLongPress(binding.root)
                isLongPressActive = true
                hasStartedDrag = false
                // The card container, not the root, is passed as the source view.
                onItemLongPress(binding.cardContainer, position, item.imageData)
                true
            }
        }

        fun bind(item: CalendarListItem.ImageItem, position: Int) {
            currentItem = item
            bindSelectionState(item)
            // The drag handle is hidden on every bind; a drag starts only from the long press and
            // move gesture.
            binding.ivDragHandle.visibility = View.GONE
            updateGridSpacing(position)

            when (val imageData = item.imageData) {
                is WardrobeImageData.ImageName -> {
                    loadImageFromFileName(binding.root.context, imageData.fileName)
                }

                is WardrobeImageData.ImageUri -> {
                    loadImageFromUri(binding.root.context, imageData.uri)
                }

                is WardrobeImageData.ImagePath -> {
                    loadImageFromFilePath(binding.root.context, imageData.filePath)
                }

                is WardrobeImageData.Placeholder -> {
                    showPlaceholder()
                }
            }
        }

        /**
         * The first gridSpanCount positions get no top margin. Example: with a span of 3,
         * positions 0 to 2 get 0 and position 3 gets the spacing. Position counts every list item,
         * including a remark card placed before the images.
         */
        fun updateGridSpacing(position: Int) {
            val spacing = binding.root.context.resources.getDimensionPixelSize(R.dimen.calendar_list_item_spacing)
            val layoutParams = binding.root.layoutParams as? ViewGroup.MarginLayoutParams ?: return
            layoutParams.leftMargin = spacing
            layoutParams.rightMargin = spacing
            layoutParams.topMargin = if (position < gridSpanCount) 0 else spacing
            layoutParams.bottomMargin = spacing
            // Assigning the layout params back makes the view apply the new margins.
            binding.root.layoutParams = layoutParams
        }

        fun bindSelectionState(item: CalendarListItem.ImageItem) {
            val isSelected = selectedWearLogIds.contains(item.wearLogId)
            binding.ivSelection.visibility = if (isSelectionMode) View.VISIBLE else View.GONE
            binding.ivSelection.setImageResource(
                if (isSelected) {
                    R.drawable.ic_item_selected
                } else {
                    R.drawable.ic_item_unselected
                }
            )
            binding.tvCoverBadge.visibility = if (item.isCover) View.VISIBLE else View.GONE
            // Setting isSelected on the root lets state-based drawables on it reflect the
            // selection.
            binding.root.isSelected = isSelected
        }

        /**
         * The file name is resolved to a path by ImageStorageUtils; an empty name or a missing
         * file shows the placeholder.
         */
        private fun loadImageFromFileName(context: Context, fileName: String) {
            if (fileName.isEmpty()) {
                showPlaceholder()
                return
            }

            val imagePath = ImageStorageUtils.getImagePath(context, fileName)
            val file = File(imagePath)
            if (!file.exists()) {
                showPlaceholder()
                return
            }

            loadImageWithGlide(context, file)
        }

        /**
         * Only Uri.EMPTY is checked here; a Uri that fails to load shows Glide's error drawable
         * instead.
         */
        private fun loadImageFromUri(context: Context, uri: Uri) {
            if (uri == Uri.EMPTY) {
                showPlaceholder()
                return
            }

            loadImageWithGlide(context, uri)
        }

        private fun loadImageFromFilePath(context: Context, filePath: String) {
            if (filePath.isEmpty()) {
                showPlaceholder()
                return
            }

            val file = File(filePath)
            if (!file.exists()) {
                showPlaceholder()
                return
            }

            loadImageWithGlide(context, file)
        }

        private fun loadImageWithGlide(context: Context, imageSource: Any) {
            // The same placeholder drawable is used while loading, on error, and for a null
            // source.
            val options = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerInside()
                .placeholder(R.drawable.ic_placeholder)
                .error(R.drawable.ic_placeholder)
                .fallback(R.drawable.ic_placeholder)

            Glide.with(context)
                .load(imageSource)
                .apply(options)
                .into(binding.ivWardrobeImage)

            // The placeholder icon and overlay are hidden as soon as the request starts, so a
            // failed load shows only the error drawable inside the image view.
            binding.ivPlaceholder.visibility = View.GONE
            binding.overlay.visibility = View.GONE
        }

        private fun showPlaceholder() {
            // Clearing the pending request and the drawable stops a recycled row from showing the
            // previous item's image.
            Glide.with(binding.root.context).clear(binding.ivWardrobeImage)
            binding.ivWardrobeImage.setImageDrawable(null)
            binding.ivPlaceholder.visibility = View.VISIBLE
            binding.ivPlaceholder.setColorFilter(
                ColorManager.getGray999Color(binding.root.context)
            )
            binding.overlay.visibility = View.GONE
        }
    }

    // Taps on the card and on its toggle are ignored while selection mode is on, in addition to
    // the toggle being made non-clickable.
    inner class RemarkViewHolder(private val binding: ItemCalendarRemarkBinding) : RecyclerView.ViewHolder(binding.root) {

        init {
            binding.root.setOnClickListener {
                if (!isSelectionMode) {
                    onRemarkClick()
                }
            }
            binding.tvRemarkToggle.setOnClickListener {
                if (!isSelectionMode) {
                    onRemarkToggle()
                }
            }
        }

        fun bind(item: CalendarListItem.RemarkCard) {
            bindSelectionState()

            val context = binding.root.context
            val hasRemarkText = !item.remark.isNullOrBlank()
            // A null or blank remark, such as "  ", is replaced by one of two placeholder texts
            // chosen by hasLogs.
            val displayText = item.remark?.takeIf { it.isNotBlank() } ?: if (item.hasLogs) {
                context.getString(R.string.calendar_remark_placeholder_with_logs)
            } else {
                context.getString(R.string.calendar_remark_placeholder_without_logs)
            }

            binding.tvRemarkContent.text = displayText
            // Only real remark text is limited to two lines while collapsed; placeholder text and
            // expanded text have no line limit.
            binding.tvRemarkContent.maxLines = when {
                hasRemarkText && !item.isExpanded -> 2
                else -> Int.MAX_VALUE
            }
            binding.tvRemarkContent.setTextColor(
                ContextCompat.getColor(
                    context,
                    if (hasRemarkText) R.color.text_light else R.color.text_tertiary
                )
            )

            (binding.root.layoutParams as? ViewGroup.MarginLayoutParams)?.let { layoutParams ->
                layoutParams.topMargin = when {
                    // The card gets a top gap only when the day has logs, presumably image rows
                    // above it.
                    item.hasLogs -> {
                        context.resources.getDimensionPixelSize(R.dimen.calendar_remark_spacing_top)
                    }

                    else -> 0
                }
                binding.root.layoutParams = layoutParams
            }

            (binding.tvRemarkContent.layoutParams as? ViewGroup.MarginLayoutParams)?.let { layoutParams ->
                layoutParams.topMargin = if (hasRemarkText) {
                    context.resources.getDimensionPixelSize(R.dimen.calendar_remark_content_spacing_filled)
                } else {
                    context.resources.getDimensionPixelSize(R.dimen.calendar_remark_content_spacing_empty)
                }
                binding.tvRemarkContent.layoutParams = layoutParams
            }

            // The toggle is hidden first so that a recycled holder does not show a stale toggle
            // before the posted check runs.
            binding.tvRemarkToggle.visibility = View.GONE

            // The toggle can only be decided once the text has been laid out
            binding.tvRemarkContent.post {
                val layout = binding.tvRemarkContent.layout
                // An expanded remark counts as overflowing when it needs more than two lines; a
                // collapsed one counts when its last visible line was ellipsized. A missing layout
                // or zero lines leaves the toggle hidden.
                val isOverflow = hasRemarkText && layout != null && layout.lineCount != 0 && if (item.isExpanded) {
                    layout.lineCount > 2
                } else {
                    layout.getEllipsisCount(layout.lineCount - 1) > 0
                }

                binding.tvRemarkToggle.visibility = if (isOverflow) View.VISIBLE else View.GONE
                binding.tvRemarkToggle.text = context.getString(
                    if (item.isExpanded) {
                        R.string.calendar_remark_collapse
                    } else {
                        R.string.calendar_remark_expand
                    }
                )
            }
        }

        fun bindSelectionState() {
            // Selection mode dims the card to half opacity and makes both it and its toggle
            // non-clickable.
            binding.root.alpha = if (isSelectionMode) 0.5f else 1f
            binding.root.isClickable = !isSelectionMode
            binding.tvRemarkToggle.isClickable = !isSelectionMode
        }
    }

    // The four image sources are handled in ImageViewHolder.bind, where Placeholder skips loading
    // entirely; the id fields default to -1 and are not read in this adapter.
    sealed class WardrobeImageData {
        data class ImageName(val fileName: String, val id: Long = -1) : WardrobeImageData()
        data class ImageUri(val uri: Uri, val id: Long = -1) : WardrobeImageData()
        data class ImagePath(val filePath: String, val id: Long = -1) : WardrobeImageData()
        object Placeholder : WardrobeImageData()
    }
}

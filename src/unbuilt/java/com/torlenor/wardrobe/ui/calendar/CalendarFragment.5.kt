package com.torlenor.wardrobe.ui.calendar

import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.ui.calendar.adapter.CalendarWardrobeAdapter
import com.torlenor.wardrobe.utils.HapticFeedbackUtils
import com.torlenor.wardrobe.utils.Logger
import dagger.hilt.android.AndroidEntryPoint
import java.time.LocalDate

/**
 * This file holds one part of CalendarFragment, the calendar screen's fragment. This part covers
 * rendering the wardrobe list and remark card, setting up the wardrobe grid with its drag and
 * long-press handling, the item click handlers, and the click listeners for the screen's buttons.
 *
 * Members of the class declared in other parts and used here:
 *
 * val binding: FragmentCalendarBinding
 * val viewModel: CalendarViewModel
 * private fun getCalendarItemAt(position: Int): CalendarItemData?
 * private fun showCalendarItemAttachMenu(anchorView: View, calendarItem: CalendarItemData)
 * private fun dismissCalendarItemMenu()
 * private fun showRemarkEditor()
 * private fun showWeatherEditor()
 * private fun updateSelectedDateActionButtonVisibility(show: Boolean)
 * private fun updateLogLayoutButtonVisibility(show: Boolean)
 * private fun onLogLayoutToggle(anchorView: View)
 * private fun resetWardrobeListOffset()
 * private fun onAddClick()
 * private fun onMoreClick()
 * fun exitLogSelectionMode(...), called here with its default argument
 * private fun toggleLogSelection(wearLogId: Long)
 * fun updateLogSelectionControls()
 * private fun confirmDeleteSelectedCalendarLogs()
 * private fun previewWearPhotoLogs(clickedPosition: Int, sourceImageView: ImageView)
 * private fun navigateToItemDetail(itemId: Long)
 * private fun navigateToMatchDetail(matchId: Long)
 */
@AndroidEntryPoint(Fragment::class)
class CalendarFragment : Hilt_CalendarFragment() {

    internal companion object {
        private const val TAG = "CalendarFragment"
    }

    private lateinit var wardrobeAdapter: CalendarWardrobeAdapter
    private var lastRenderedWardrobeDate: LocalDate? = null
    private var lastRenderedWearLogIds: List<Long>? = null
    private var isCalendarItemDragging = false
    internal var isRemarkExpanded = false
    internal var isLogSelectionMode = false
    private val selectedWearLogIds = linkedSetOf<Long>()

    /**
     * 渲染日历内容，合并数据和备注展示
     */
    private fun renderCalendarContent() {
        dismissCalendarItemMenu()
        val selectedDate = viewModel.selectedDate.value ?: LocalDate.now()
        val wardrobeData = viewModel.wardrobeData.value ?: emptyList()
        val remark = viewModel.dateRemark.value
        val currentWearLogIds = wardrobeData.map { it.wearLog.ID }
        // Scroll resets only when the date or the ordered list of wear log IDs changes, so
        // toggling the remark or the selection mode re-renders without jumping the list.
        val shouldResetScroll = lastRenderedWardrobeDate != selectedDate ||
            lastRenderedWearLogIds != currentWearLogIds

        if (isLogSelectionMode) {
            // Selected IDs whose logs are no longer on this date are dropped, and an empty date
            // ends selection mode.
            selectedWearLogIds.retainAll(currentWearLogIds.toSet())
            if (wardrobeData.isEmpty()) {
                exitLogSelectionMode()
            }
        }

        updateSelectedDateActionButtonVisibility(wardrobeData.isNotEmpty() && !isLogSelectionMode)
        updateLogLayoutButtonVisibility(wardrobeData.isNotEmpty() && !isLogSelectionMode)

        // 显示列表
        binding.rvWardrobeItems.visibility = View.VISIBLE
        // The empty-state layout stays hidden because the list always holds at least the remark
        // card, which gets hasData = false instead.
        binding.layoutEmptyWardrobe.visibility = View.GONE

        val listItems = mutableListOf<CalendarWardrobeAdapter.CalendarListItem>()

        wardrobeData.forEach { calendarItem ->
            val wearLog = calendarItem.wearLog
            val item = calendarItem.displayImageName
            val id = wearLog.ID
            val imageData = if (!item.isNullOrEmpty()) {
                CalendarWardrobeAdapter.WardrobeImageData.ImageName(item, id)
            } else {
                CalendarWardrobeAdapter.WardrobeImageData.Placeholder
            }
            listItems.add(
                CalendarWardrobeAdapter.CalendarListItem.ImageItem(
                    data = imageData,
                    wearLogId = id,
                    isCover = calendarItem.isCalendarCover,
                    canCreateAttach = wardrobeData.size > 1
                )
            )
        }

        // The remark card is always the last row. Its ID is negative and differs per date, so
        // DiffUtil never matches one date's card to another's. Epoch day 20000 gives
        // -1_000_020_000.
        listItems.add(
            CalendarWardrobeAdapter.CalendarListItem.RemarkCard(
                id = -1_000_000_000L - selectedDate.toEpochDay(),
                text = remark,
                hasData = wardrobeData.isNotEmpty(),
                isExpanded = isRemarkExpanded
            )
        )
        wardrobeAdapter.submitList(listItems)
        // Selection state is applied after the new list, so the current rows get the retained IDs.
        wardrobeAdapter.updateSelectionState(isLogSelectionMode, selectedWearLogIds)
        if (isLogSelectionMode) {
            updateLogSelectionControls()
        }
        if (shouldResetScroll) {
            resetWardrobeListOffset()
        }
        // These are recorded after rendering, so the next call compares against what is on screen.
        lastRenderedWardrobeDate = selectedDate
        lastRenderedWearLogIds = currentWearLogIds
    }

    /**
     * 设置列表
     */
    private fun setupWardrobeRecyclerView() {
        wardrobeAdapter = CalendarWardrobeAdapter(
            onItemClick = { position, _, sourceView -> onWardrobeItemClick(position, sourceView) },
            onItemLongPress = { anchorView, position, _ -> onWardrobeItemLongPress(anchorView, position) },
            onPhotoLongPress = { wearLogId -> toggleLogSelection(wearLogId) },
            onRemarkToggle = {
                isRemarkExpanded = !isRemarkExpanded
                renderCalendarContent()
            },
            onRemarkLongPress = { showRemarkEditor() }
        )
        // Falls back to 3 columns while the layout setting has no value.
        val spanCount = viewModel.logLayoutColumns.value ?: 3
        wardrobeAdapter.updateGridSpanCount(spanCount)
        wardrobeLayoutManager = GridLayoutManager(requireContext(), spanCount)
        wardrobeLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The remark card spans the full row. It reads the manager's current spanCount, so
                // it stays correct if the column count changes later.
                return if (wardrobeAdapter.isRemarkPosition(position)) {
                    wardrobeLayoutManager.spanCount
                } else {
                    1
                }
            }
        }
        binding.rvWardrobeItems.apply {
            layoutManager = wardrobeLayoutManager
            adapter = wardrobeAdapter
            itemAnimator = null
            setHasFixedSize(true)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // Any scroll or fling closes an open attach menu, since the menu is anchored
                    // to a row.
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                        dismissCalendarItemMenu()
                    }
                }
            })
        }

        val dragHelper = androidx.recyclerview.widget.ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                // Positions the adapter rejects get no movement flags, so they can neither be
                // dragged nor moved.
                if (!wardrobeAdapter.canDragPosition(viewHolder.bindingAdapterPosition)) {
                    return makeMovementFlags(0, 0)
                }
                return makeMovementFlags(
                    ItemTouchHelper.UP or ItemTouchHelper.DOWN or
                        ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
                    0
                )
            }

            override fun onMove(
                recyclerView: RecyclerView,
                source: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                return wardrobeAdapter.onItemMove(
                    source.bindingAdapterPosition,
                    target.bindingAdapterPosition
                )
            }

            // Long press opens the attach menu instead, so drags start only through startDrag from
            // the adapter's request.
            override fun isLongPressDragEnabled(): Boolean = false

            // Swipe flags are zero, so this is never reached.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
                isCalendarItemDragging = actionState == ItemTouchHelper.ACTION_STATE_DRAG
            }

            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                isCalendarItemDragging = false
                // The new order is saved once per drag, at drop, and only when the adapter reports
                // a pending change. A failed save only shows a toast.
                val reorderedIds = wardrobeAdapter.consumePendingOrderChange() ?: return
                viewModel.updateCalendarSortOrder(reorderedIds) { success ->
                    if (!success) {
                        Toast.makeText(requireContext(), R.string.calendar_sort_order_update_failed, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
        dragHelper.attachToRecyclerView(binding.rvWardrobeItems)
        wardrobeAdapter.setOnStartDragRequested { holder ->
            dismissCalendarItemMenu()
            dragHelper.startDrag(holder)
        }
    }

    /**
     * 点击穿搭，跳转
     */
    private fun onWardrobeItemClick(position: Int, sourceImageView: ImageView) {
        dismissCalendarItemMenu()
        try {
            val selectedDate = viewModel.selectedDate.value ?: run {
                Logger.w(TAG, "没有选中的日期，无法获取数据")
                return
            }

            val wardrobeData = viewModel.getDataForDate(selectedDate)
            if (wardrobeData.isEmpty()) {
                Logger.w(TAG, "当前日期没有数据")
                return
            }

            // Positions are checked against getDataForDate rather than the adapter list. The
            // remark card sits after the last entry, so its position fails this check.
            if (position < 0 || position >= wardrobeData.size) {
                Logger.w(TAG, "点击位置超出范围: $position, 数据大小: ${wardrobeData.size}")
                return
            }

            val calendarItem = wardrobeData[position]

            // Checks run in order: a match wins over an item, and an item wins over a wear photo.
            when {
                calendarItem.match != null -> navigateToMatchDetail(calendarItem.wearLog.matchID)
                calendarItem.item != null -> navigateToItemDetail(calendarItem.wearLog.itemID)
                calendarItem.isWearPhoto -> previewWearPhotoLogs(position, sourceImageView)
                else -> Logger.w(TAG, "数据项既没有单品也没有搭配信息")
            }
        } catch (e: Exception) {
            // Any failure while resolving or navigating is logged and turned into a toast instead
            // of a crash.
            Logger.e(TAG, "处理点击事件时发生异常", e)
            Toast.makeText(requireContext(), R.string.core_remaining_navigation_failed, Toast.LENGTH_SHORT).show()
        }
    }

    private fun onWardrobeItemLongPress(anchorView: View, position: Int) {
        // In selection mode, long presses go to photo selection instead of opening the menu.
        if (isLogSelectionMode) return
        val calendarItem = getCalendarItemAt(position) ?: return
        showCalendarItemAttachMenu(anchorView, calendarItem)
    }

    private lateinit var wardrobeLayoutManager: GridLayoutManager

    private fun setupClickListeners() {
        binding.fabAdd.setOnClickListener {
            onAddClick()
        }
        binding.calendarLogLayoutButton.setOnClickListener { view ->
            onLogLayoutToggle(view)
        }
        binding.selectedDateActionButton.setOnClickListener { view ->
            if (!isLogSelectionMode) {
                HapticFeedbackUtils.performContextClick(view)
                onMoreClick()
            }
        }
        val weatherManualRetryListener = View.OnClickListener { view ->
            if (!isLogSelectionMode) {
                HapticFeedbackUtils.performContextClick(view)
                showWeatherEditor()
            }
        }
        binding.weatherInfoContainer.setOnClickListener(weatherManualRetryListener)
        binding.calendarLogSelectionDeleteButton.setOnClickListener {
            confirmDeleteSelectedCalendarLogs()
        }
    }

}

package com.torlenor.wardrobe.ui.calendar

import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.ui.calendar.adapter.CalendarWardrobeAdapter
import com.torlenor.wardrobe.ui.common.actionsheet.ActionSheetOption
import com.torlenor.wardrobe.ui.common.actionsheet.ActionSheetUtils
import com.torlenor.wardrobe.ui.common.widgets.NavigationBarStyle
import dagger.hilt.android.AndroidEntryPoint
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter

@AndroidEntryPoint
class CalendarFragment : Hilt_CalendarFragment() {

    private lateinit var wardrobeAdapter: CalendarWardrobeAdapter

    private var currentViewMode: CalendarViewMode = CalendarViewMode.MONTH

    // 历史穿搭模块的批量选择只服务于当前日期已有穿搭记录列表。
    internal var isLogSelectionMode = false
    internal var isLogBatchDeleteInProgress = false
    private var logSelectionDate: LocalDate? = null
    /**
     * The set keeps insertion order and never holds an id twice.
     */
    private val selectedWearLogIds = linkedSetOf<Long>()
    private var viewModeBeforeLogSelection: CalendarViewMode = CalendarViewMode.MONTH

    private fun onMoreClick() {
        // The more menu is not offered while selecting records.
        if (isLogSelectionMode) return

        val selectedDate = viewModel.selectedDate.value
        val selectedDateText = selectedDate?.format(DateTimeFormatter.ISO_LOCAL_DATE).orEmpty()
        val options = mutableListOf<ActionSheetOption>()

        // "Select" is offered only when the chosen date has records.
        if (selectedDate != null && viewModel.getDataForDate(selectedDate).isNotEmpty()) {
            options.add(
                ActionSheetOption(
                    imageResId = R.drawable.ic_list_checks,
                    text = getString(R.string.ui_select)
                ) {
                    enterLogSelectionMode()
                }
            )
        }

        options.addAll(
            listOf(
                ActionSheetOption(
                    imageResId = R.drawable.ic_calendar_action_match,
                    text = getString(R.string.core_remaining_create_outfit)
                ) { handleComposeExistingLogs() },
                ActionSheetOption(
                    imageResId = R.drawable.ic_collections,
                    text = getString(R.string.core_remaining_copy_to)
                ) { handleCopyCalendarContent() },
                ActionSheetOption(
                    imageResId = R.drawable.ic_tab_calendar,
                    text = getString(R.string.core_remaining_move_to)
                ) { handleMoveCalendarContent() },
                ActionSheetOption(
                    imageResId = R.drawable.ic_delete,
                    text = getString(R.string.core_remaining_clear_all),
                    isDestructive = true
                ) { handleClearCalendarContent(selectedDateText) }
            )
        )

        // With no selected date the text is empty, so the title falls back to the generic string.
        ActionSheetUtils.showCustomActionSheet(
            context = requireContext(),
            title = selectedDateText.ifBlank { getString(R.string.core_remaining_more_actions) },
            options = options
        )
    }

    // region Calendar log selection
    private fun enterLogSelectionMode() {
        val selectedDate = viewModel.selectedDate.value ?: return
        val currentLogs = viewModel.getDataForDate(selectedDate)
        // Only ids above zero count as real wear records; entries with id zero or below can never
        // be selected.
        val currentLogIds = currentLogs.map { it.wearLog.id }.filter { it > 0L }.toSet()
        if (currentLogIds.isEmpty()) return

        // 开始前关闭已显示的条目菜单。
        dismissCalendarItemMenu()
        isLogSelectionMode = true
        // Clears state left from an earlier run before the first selection update.
        isLogBatchDeleteInProgress = false
        selectedWearLogIds.clear()
        logSelectionDate = selectedDate
        viewModeBeforeLogSelection = currentViewMode

        // 月视图下切换为周视图；退出时可恢复选择前的模式。
        if (viewModeBeforeLogSelection == CalendarViewMode.MONTH) {
            applyCalendarViewMode(CalendarViewMode.WEEK)
        }

        // 完成按钮放在右端文字位。
        binding.toolbar.apply {
            setNavigationStyle(NavigationBarStyle.SECONDARY)
            setShowBackButton(false)
            setShowDropdownArrow(false)
            hideRightButton1()
            hideRightButton2()
            hideRightButton3()
            setLeftActionText(getString(R.string.remaining_select_all))
            setRightButtonText(R.string.remaining_done)
        }

        // Falls back to the selected date's month when no current month is set.
        updateToolbarTitle(viewModel.currentMonth.value ?: YearMonth.from(selectedDate))

        // 选择模式期间禁用日历和天气区域的交互。
        binding.calendarView.isEnabled = false
        binding.weekCalendarView.isEnabled = false
        binding.weatherInfoContainer.isEnabled = false
        binding.weatherInfoIcon.isEnabled = false
        binding.weatherInfoText.isEnabled = false
        binding.weatherInfoContainer.alpha = 0.5f

        binding.selectedDateActionButton.visibility = View.GONE
        binding.calendarLogLayoutButton.visibility = View.GONE
        binding.fabAdd.visibility = View.GONE
        binding.calendarLogSelectionActionBar.visibility = View.VISIBLE
        // Recomputed after the action bar is shown so the list isn't hidden behind it.
        updateWardrobeListBottomPadding()
        // Entry starts with nothing checked.
        wardrobeAdapter.updateSelectionState(true, emptySet())
        updateLogSelectionControls()
    }

    /** 退出穿搭记录多选；restoreViewMode 为 true 时恢复进入前的视图模式。 */
    private fun exitLogSelectionMode(restoreViewMode: Boolean = true) {
        // Returning early makes repeated exits harmless.
        if (!isLogSelectionMode) return

        isLogSelectionMode = false
        isLogBatchDeleteInProgress = false
        selectedWearLogIds.clear()
        logSelectionDate = null
        wardrobeAdapter.updateSelectionState(false, emptySet())

        binding.toolbar.apply {
            setNavigationStyle(NavigationBarStyle.PRIMARY)
            setShowBackButton(false)
            setShowDropdownArrow(true)
            hideLeftActionButton()
            hideRightTextButton()
        }
        updateToolbarTitle(viewModel.currentMonth.value ?: YearMonth.now())
        // Falls back to the pre-selection mode when the ViewModel has no view mode yet.
        updateViewModeButton(viewModel.viewMode.value ?: viewModeBeforeLogSelection)
        updateImageModeButton(viewModel.showImages.value ?: false)
        binding.calendarView.isEnabled = true
        binding.weekCalendarView.isEnabled = true
        binding.weatherInfoContainer.isEnabled = true
        binding.weatherInfoIcon.isEnabled = true
        binding.weatherInfoText.isEnabled = true
        binding.weatherInfoContainer.alpha = 1f
        binding.calendarLogSelectionActionBar.visibility = View.GONE
        binding.fabAdd.visibility = View.VISIBLE
        // The add button always comes back, while the date and layout buttons depend on having
        // data.
        updateSelectedDateActionButtonVisibility((viewModel.wardrobeData.value ?: emptyList()).isNotEmpty())
        updateLogLayoutButtonVisibility((viewModel.wardrobeData.value ?: emptyList()).isNotEmpty())
        updateWardrobeListBottomPadding()

        // Runs after the toolbar and list are reset, and only when the mode actually changed on
        // entry.
        if (restoreViewMode && currentViewMode != viewModeBeforeLogSelection) {
            applyCalendarViewMode(viewModeBeforeLogSelection)
        }
    }

    /** 处理单条穿搭记录的勾选/取消勾选。 */
    private fun toggleLogSelection(wearLogId: Long) {
        if (!isLogSelectionMode || isLogBatchDeleteInProgress) return
        if (wearLogId !in getSelectableLogIDs()) return

        // add returns false when the id is already present, so a second tap removes it.
        if (!selectedWearLogIds.add(wearLogId)) {
            selectedWearLogIds.remove(wearLogId)
        }
        wardrobeAdapter.updateSelectionState(true, selectedWearLogIds)
        updateLogSelectionControls()
    }

    /** 全选或取消全选当前可选的记录。 */
    private fun toggleSelectAllLogs() {
        if (!isLogSelectionMode || isLogBatchDeleteInProgress) return

        val selectableIds = getSelectableLogIDs()
        if (selectableIds.isEmpty()) return

        // Anything short of a full selection becomes a full selection, e.g. 2 of 3 selected gives
        // 3; a full selection becomes empty.
        val wasAllSelected = selectedWearLogIds.containsAll(selectableIds)
        selectedWearLogIds.clear()
        if (!wasAllSelected) {
            selectedWearLogIds.addAll(selectableIds)
        }
        wardrobeAdapter.updateSelectionState(true, selectedWearLogIds)
        updateLogSelectionControls()
    }

    /** 多选只作用于本模式启动日期的真实穿搭记录。 */
    private fun getSelectableLogIDs(): Set<Long> {
        val selectionDate = logSelectionDate ?: return emptySet()
        // If the user moved to another date, nothing is selectable, and the next controls update
        // empties the selection.
        if (viewModel.selectedDate.value != selectionDate) return emptySet()

        return viewModel.getDataForDate(selectionDate)
            .map { it.wearLog.id }
            .filter { it > 0L }
            .toSet()
    }

    /** 同步工具栏按钮和删除按钮的文字与可用状态。 */
    internal fun updateLogSelectionControls() {
        if (!isLogSelectionMode) return
        val selectableIds = getSelectableLogIDs()
        // Drops selections that are no longer selectable, for example after a delete or a date
        // change, so the count and the delete button only reflect ids still shown.
        selectedWearLogIds.retainAll(selectableIds)

        val allSelected = selectableIds.isNotEmpty() && selectedWearLogIds.containsAll(selectableIds)
        val selectedCount = selectedWearLogIds.size
        binding.toolbar.apply {
            setLeftActionText(
                getString(
                    if (allSelected) R.string.remaining_deselect_all else R.string.remaining_select_all
                )
            )
            setLeftActionEnabled(selectableIds.isNotEmpty() && !isLogBatchDeleteInProgress)
            setRightButtonText(
                if (selectedCount > 0) {
                    // Shows the count on the done button once anything is selected.
                    getString(R.string.complete_with_count, selectedCount)
                } else {
                    getString(R.string.remaining_done)
                }
            )
            setRightTextEnabled(!isLogBatchDeleteInProgress)
        }
        binding.calendarLogSelectionDeleteButton.isEnabled =
            selectedCount > 0 && !isLogBatchDeleteInProgress
    }

    /** 删除前弹窗确认，确认后交给 ViewModel 删除所选记录。 */
    private fun confirmDeleteSelectedCalendarLogs() {
        if (!isLogSelectionMode || isLogBatchDeleteInProgress) return
        val dateToDelete = logSelectionDate ?: return
        // Snapshot of the selection, so toggles made while the dialog is open don't change which
        // ids are deleted.
        val selectedIds = selectedWearLogIds.toList()
        if (selectedIds.isEmpty()) return

        AlertDialog.Builder(requireContext())
            .setTitle(R.string.core_remaining_delete_wear_record)
            .setMessage(
                getString(
                    R.string.core_remaining_delete_selected_logs_confirmation,
                    selectedIds.size
                )
            )
            .setPositiveButton(R.string.core_remaining_delete) { _, _ ->
                isLogBatchDeleteInProgress = true
                // Sets the in-progress flag before the call, so the controls are disabled until
                // the callback clears it; toggles, select-all and back are ignored meanwhile.
                updateLogSelectionControls()
                viewModel.deleteSelectedCalendarItems(
                    date = dateToDelete,
                    wearLogIds = selectedIds,
                    callback = { _, _, _ ->
                        isLogBatchDeleteInProgress = false
                        if (logSelectionDate == dateToDelete) {
                            // Refreshes only if selection mode is still on for the same date;
                            // after exit, logSelectionDate is null and nothing is updated.
                            updateLogSelectionControls()
                        }
                    }
                )
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun setupBackPressHandling() {
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (isLogSelectionMode) {
                        // 删除进行中忽略返回；否则退出选择模式。
                        if (!isLogBatchDeleteInProgress) {
                            exitLogSelectionMode()
                        }
                        return
                    }

                    // Disables this callback before re-dispatching, otherwise onBackPressed would
                    // call this handler again and loop.
                    isEnabled = false
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                }
            }
        )
    }
    // endregion
}

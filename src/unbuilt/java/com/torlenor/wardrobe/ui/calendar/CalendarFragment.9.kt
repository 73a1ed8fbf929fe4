package com.torlenor.wardrobe.ui.calendar

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.dao.MatchItemDao
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.PinResultData
import com.torlenor.wardrobe.ui.itemselection.ItemSelectionActivity
import com.torlenor.wardrobe.ui.pin.PinEditorActivity
import dagger.hilt.android.AndroidEntryPoint
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Calendar screen. It handles batch copy, move and clear of a date's content, and saving picked
 * items or matches to the selected date. It also runs the quick-match flow that turns picked items
 * into a collage through the pin editor.
 */
@AndroidEntryPoint(BaseCalendarFragment::class)
class CalendarFragment : Hilt_CalendarFragment() {

    @Inject lateinit var matchItemDao: MatchItemDao

    companion object {
        private const val REQUEST_SELECT_ITEMS = 1001
        private const val REQUEST_SELECT_MATCHES = 1002
    }

    private var pendingQuickMatchRequest: PendingQuickMatchRequest? = null
    private val selectedWearLogIds = linkedSetOf<Long>()

    private fun handleCopyCalendarContent() {
        // Copy, move and clear all check for batch content first, so none of the dialogs opens on
        // an empty date.
        if (!getViewModel().hasSelectedDateBatchContent()) {
            Toast.makeText(
                requireContext(),
                getString(R.string.core_remaining_no_organizable_content),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        showCalendarBatchDatePicker(multiple = true) { targetDates ->
            getViewModel().copySelectedDateTo(
                targetDates,
                CopySelectedDateCallback(this)
            )
        }
    }

    private fun handleMoveCalendarContent() {
        if (!getViewModel().hasSelectedDateBatchContent()) {
            Toast.makeText(
                requireContext(),
                getString(R.string.core_remaining_no_organizable_content),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        showCalendarBatchDatePicker(multiple = false) { targetDates ->
            val targetDate = targetDates.firstOrNull().orEmpty()
            getViewModel().moveSelectedDateTo(
                targetDate,
                MoveSelectedDateCallback(this)
            )
        }
    }

    private fun confirmClearCalendarContent(dateString: String) {
        // A blank date string switches to the generic "current date" wording instead of formatting
        // an empty date into the message.
        val message = if (dateString.isBlank()) {
            getString(R.string.core_remaining_clear_current_date_confirmation)
        } else {
            getString(R.string.core_remaining_clear_date_confirmation, dateString)
        }

        AlertDialog.Builder(requireContext())
            .setTitle(R.string.core_remaining_clear_content)
            .setMessage(message)
            .setPositiveButton(R.string.core_remaining_clear_all) { _, _ ->
                getViewModel().clearSelectedDate(ClearSelectedDateCallback(this))
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun handleClearCalendarContent(dateString: String) {
        if (!getViewModel().hasSelectedDateBatchContent()) {
            Toast.makeText(
                requireContext(),
                getString(R.string.core_remaining_no_organizable_content),
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        confirmClearCalendarContent(dateString)
    }

    private fun showCalendarBatchDatePicker(
        multiple: Boolean,
        onConfirm: (List<String>) -> Unit
    ) {
        // Without a selected date the picker silently does not open.
        val focusDate = getViewModel().getSelectedDate().value ?: return
        // Falls back to the month containing the selected date when no month is shown yet.
        val monthForPicker = getViewModel().getCurrentMonth().value ?: YearMonth.from(focusDate)
        val focusDateString = focusDate.format(DateTimeFormatter.ISO_LOCAL_DATE)
        getViewModel().loadBatchPickerDates(monthForPicker) { datesWithData ->
            if (!isAdded) {
                return@loadBatchPickerDates
            }

            CalendarBatchDatePickerDialog
                .newInstance(
                    focusDate = focusDate,
                    focusDateString = focusDateString,
                    datesWithOutfit = datesWithData.toList(),
                    multiple = multiple,
                    onConfirm = onConfirm
                )
                .show(childFragmentManager, "CalendarBatchDatePickerDialog")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_SELECT_ITEMS -> {
                if (resultCode != RESULT_OK) {
                    return
                }

                val selectedItems = data?.getParcelableArrayListExtra<ItemModel>(
                    "selected_items"
                ) ?: emptyList()

                // An empty selection is ignored for every action, including compose and create.
                if (selectedItems.isEmpty()) {
                    return
                }

                // With no action extra the result falls through to the plain save branch.
                when (data?.getStringExtra("result_action")
                    ?: "select_items") {
                    "create_match" -> {
                        launchCalendarQuickMatchEditor(
                            flowType = "create_from_selected_items",
                            selectedItems = selectedItems,
                            selectedWearLogIds = longArrayOf()
                        )
                    }

                    "compose_match" -> {
                        val wearLogIds = data?.getLongArrayExtra(
                            "selected_wear_log_ids"
                        ) ?: longArrayOf()
                        // Composing requires the wear logs being merged. Without them nothing can
                        // be combined, so the editor is never opened.
                        if (wearLogIds.isEmpty()) {
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.core_remaining_no_items_to_combine),
                                Toast.LENGTH_SHORT
                            ).show()
                            return
                        }

                        launchCalendarQuickMatchEditor(
                            flowType = "compose_existing_logs",
                            selectedItems = selectedItems,
                            selectedWearLogIds = wearLogIds
                        )
                    }

                    else -> {
                        saveSelectedItemsToCalendar(selectedItems)
                    }
                }
            }
            REQUEST_SELECT_MATCHES -> {
                if (resultCode == RESULT_OK) {
                    val selectedMatchIds = data?.getLongArrayExtra("extra_selected_match_ids")?.toList()
                        ?: emptyList()

                    if (selectedMatchIds.isNotEmpty()) {
                        lifecycleScope.launch {
                            // Runs in lifecycleScope, so the lookup and save are cancelled when
                            // the fragment's lifecycle is destroyed.
                            val selectedMatches = matchItemDao.getByIds(selectedMatchIds)
                            // 获取当前日期已有的穿搭ID
                            val currentDate = getViewModel().getSelectedDate().value
                            // With no selected date nothing is filtered, and every chosen match is
                            // saved.
                            val existingMatchIds = if (currentDate != null) {
                                getCurrentMatchIdsForDate(currentDate).toSet()
                            } else {
                                emptySet()
                            }
                            // 过滤掉已在当前日期存在的穿搭，只保存新穿搭
                            val newMatches = selectedMatches.filter { match ->
                                !existingMatchIds.contains(match.getID())
                            }
                            if (newMatches.isNotEmpty()) {
                                saveSelectedMatchesToCalendar(newMatches)
                            } else {
                                Toast.makeText(
                                    requireContext(),
                                    getString(R.string.core_remaining_no_new_outfit),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }
                }
            }
            // 1003 is the request code launchCalendarQuickMatchEditor uses for PinEditorActivity.
            // Any cancel or missing result drops the pending request, so a later result cannot
            // reuse stale date or ids.
            1003 -> {
                if (resultCode != RESULT_OK) {
                    pendingQuickMatchRequest = null
                    return
                }

                val pinResultData = data?.getParcelableExtra<PinResultData>("pin_result_data")
                if (pinResultData == null) {
                    pendingQuickMatchRequest = null
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.core_remaining_invalid_collage_save_result),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }

                navigateToCalendarQuickMatchContainer(pinResultData)
            }
        }
    }

    private fun handleComposeExistingLogs() {
        val selectedDate = getViewModel().getSelectedDate().value
        if (selectedDate == null) {
            Toast.makeText(
                requireContext(),
                getString(R.string.core_remaining_select_date_first),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        val candidates = getComposableItemCandidates(selectedDate)
        if (candidates.isEmpty()) {
            Toast.makeText(
                requireContext(),
                getString(R.string.core_remaining_no_items_to_combine_today),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        val selectedItemIds = candidates.map { it.item.getID() }.toLongArray()
        // The allowed ids equal the preselected ones, so the picker offers only today's loose
        // items, all checked at first.
        val allowedItemIds = selectedItemIds
        val composeWearLogIds = candidates.map { it.wearLogId }.toLongArray()

        startActivityForResult(
            ItemSelectionActivity.createIntent(
                requireContext(),
                getString(R.string.core_remaining_create_outfit),
                candidates.size,
                selectedItemIds
            ).apply {
                putExtra("source", "calendar_compose_existing_logs")
                putExtra("quick_compose_mode", true)
                putExtra("allowed_item_ids", allowedItemIds)
                putExtra("compose_wear_log_ids", composeWearLogIds)
            },
            REQUEST_SELECT_ITEMS
        )
    }

    private fun getComposableItemCandidates(date: LocalDate): List<CalendarComposeCandidate> {
        return getViewModel().getDataForDate(date)
            .mapNotNull { calendarModel ->
                val wearLog = calendarModel.wearLog
                val item = calendarModel.item ?: return@mapNotNull null
                // A log counts as a loose item only if it points at an item, belongs to no match
                // (matchID 0 and no relatedMatchID) and is visible. Logs whose item is missing are
                // dropped.
                val isRemainingLog = wearLog.itemID > 0 &&
                    wearLog.matchID == 0L &&
                    wearLog.relatedMatchID.isNullOrBlank() &&
                    !wearLog.invisible

                if (!isRemainingLog) {
                    null
                } else {
                    CalendarComposeCandidate(item = item, wearLogId = wearLog.ID)
                }
            }
    }

    private fun launchCalendarQuickMatchEditor(
        flowType: String,
        selectedItems: List<ItemModel>,
        selectedWearLogIds: LongArray
    ) {
        val selectedDate = getViewModel().getSelectedDate().value
        if (selectedDate == null) {
            Toast.makeText(
                requireContext(),
                getString(R.string.core_remaining_select_date_first),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        val dateString = selectedDate.format(DateTimeFormatter.ISO_LOCAL_DATE)
        val selectedItemIds = selectedItems.map { it.getID() }.toLongArray()
        // Stored before launching the editor because its result carries only PinResultData. The
        // date, flow type and ids must be recovered from here when the result arrives.
        pendingQuickMatchRequest = PendingQuickMatchRequest(
            flowType = flowType,
            dateString = dateString,
            selectedItemIds = selectedItemIds,
            selectedWearLogIds = selectedWearLogIds
        )

        startActivityForResult(
            Intent(requireContext(), PinEditorActivity::class.java).apply {
                putParcelableArrayListExtra(
                    "INITIAL_ITEMS",
                    ArrayList(selectedItems)
                )
            },
            1003
        )
    }

    private fun navigateToCalendarQuickMatchContainer(pinResultData: PinResultData) {
        // The request is null when no editor launch recorded one or it was already consumed. The
        // collage is then not attached to any date.
        val request = pendingQuickMatchRequest
        if (request == null) {
            Toast.makeText(
                requireContext(),
                getString(R.string.core_remaining_collage_context_expired),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        // Cleared before navigating so the same request is consumed at most once.
        pendingQuickMatchRequest = null

        val args = Bundle().apply {
            putBoolean("isPinMode", true)
            putBoolean("isAddNew", true)
            putBoolean("isMulti", false)
            putParcelable("pinResultData", pinResultData)
            // The container receives the single collage match as a one-element list, with isMulti
            // false.
            putSerializable(
                "matchModels",
                arrayListOf(pinResultData.matchModel)
            )
            putString("calendar_quick_match_flow_type", request.flowType)
            putString("calendar_quick_match_date", request.dateString)
            putLongArray(
                "calendar_quick_match_selected_item_ids",
                request.selectedItemIds
            )
            putLongArray(
                "calendar_quick_match_selected_wear_log_ids",
                request.selectedWearLogIds
            )
        }

        NavHostFragment.findNavController(this)
            .navigate(R.id.action_calendar_to_match_container, args)
    }
}

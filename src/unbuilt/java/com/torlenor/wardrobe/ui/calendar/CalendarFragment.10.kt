package com.torlenor.wardrobe.ui.calendar

import android.os.Bundle
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.kizitonwose.calendar.view.CalendarView
import com.kizitonwose.calendar.view.WeekCalendarView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.ui.common.dialogs.ImagePreviewDialog
import com.torlenor.wardrobe.utils.ImagePreviewHelper
import com.torlenor.wardrobe.utils.ImageStorageUtils
import dagger.hilt.android.AndroidEntryPoint
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch

@AndroidEntryPoint(Fragment::class)
class CalendarFragment : Hilt_CalendarFragment() {

    internal lateinit var calendarView: CalendarView
    internal lateinit var weekCalendarView: WeekCalendarView
    private var currentViewMode = CalendarViewMode.MONTH

    private var wearPhotoImageViewer: ImagePreviewDialog? = null

    private fun handleCalendarQuickMatchSaved(result: Bundle) {
        val flowTypeStr = result.getString("calendar_quick_match_flow_type").orEmpty()
        val targetDateStr = result.getString("calendar_quick_match_date").orEmpty()
        val targetMatchId = result.getLong("calendar_quick_match_result_match_id", 0L)
        val selectedItemIds = result.getLongArray("calendar_quick_match_selected_item_ids")
            ?.toList()
            .orEmpty()
        val selectedWearLogIds = result.getLongArray("calendar_quick_match_selected_wear_log_ids")
            ?.toList()
            .orEmpty()
        val targetDate = parseCalendarDate(targetDateStr)
        // A missing match id arrives as the default 0, and a missing or malformed date parses to
        // null. Both abort before anything is saved.
        if (targetMatchId <= 0 || targetDate == null) {
            Toast.makeText(requireContext(), getString(R.string.core_remaining_invalid_outfit_save_result), Toast.LENGTH_SHORT).show()
            return
        }
        // Both save flows share this callback. It does nothing once the fragment has no activity.
        val onComplete: (Boolean, String?) -> Unit = { success, error ->
            activity?.runOnUiThread {
                if (success) {
                    // The view model reloads this date first, and the calendars are redrawn only
                    // inside its callback, so the redraw sees the new logs.
                    viewModel.forceRefreshDateForDisplay(targetDate) {
                        refreshCalendarForDate(targetDate)
                    }
                } else {
                    Toast.makeText(
                        requireContext(),
                        error ?: getString(R.string.core_remaining_save_failed),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
        // An empty or unrecognised flow type saves nothing and only shows a toast.
        when (flowTypeStr) {
            "compose_existing_logs" -> {
                viewModel.replaceSelectedItemLogsWithMatch(
                    matchId = targetMatchId,
                    dateString = targetDateStr,
                    selectedWearLogIds = selectedWearLogIds,
                    selectedItemIds = selectedItemIds,
                    onComplete = onComplete
                )
            }
            "create_from_selected_items" -> {
                viewModel.addCreatedMatchToDate(
                    matchId = targetMatchId,
                    dateString = targetDateStr,
                    selectedItemIds = selectedItemIds,
                    onComplete = onComplete
                )
            }
            else -> {
                Toast.makeText(requireContext(), getString(R.string.core_remaining_unknown_outfit_save_source), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Returns null for an empty string or any value that is not in yyyy-MM-dd form.
     */
    private fun parseCalendarDate(dateString: String): LocalDate? {
        return try {
            LocalDate.parse(dateString, DateTimeFormatter.ISO_LOCAL_DATE)
        } catch (e: Exception) {
            null
        }
    }

    private fun getCurrentMatchIdsForDate(date: LocalDate): List<Long> {
        // Logs with a match id of 0 or below are not tied to a match. A match with several logs
        // that day is listed once.
        return viewModel.getDataForDate(date)
            .mapNotNull { it.wearLog.matchID.takeIf { matchId -> matchId > 0 } }
            .distinct()
    }

    private fun saveSelectedMatchesToCalendar(selectedMatches: List<MatchItemModel>) {
        // Without a selected date nothing is saved.
        val selectedDate = viewModel.selectedDate.value ?: run {
            Toast.makeText(requireContext(), getString(R.string.core_remaining_select_date_first), Toast.LENGTH_SHORT).show()
            return
        }
        val dateString = selectedDate.format(DateTimeFormatter.ISO_LOCAL_DATE)
        viewModel.saveMatchWearLogsForDate(selectedMatches, dateString) { success, error ->
            activity?.runOnUiThread {
                if (success) {
                    // This count is the number of selected matches, not the number of logs
                    // created.
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.core_remaining_outfits_added_to_date, selectedMatches.size, dateString),
                        Toast.LENGTH_SHORT
                    ).show()
                    refreshCalendarForDate(selectedDate)
                } else {
                    Toast.makeText(
                        requireContext(),
                        error ?: getString(R.string.core_remaining_save_failed),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    private fun saveSelectedWearPhotosToCalendar(selectedPaths: List<String>) {
        val selectedDate = viewModel.selectedDate.value ?: run {
            Toast.makeText(requireContext(), getString(R.string.core_remaining_select_date_first), Toast.LENGTH_SHORT).show()
            return
        }
        val dateString = selectedDate.format(DateTimeFormatter.ISO_LOCAL_DATE)
        // The toast uses the count reported by the view model, which may be smaller than the
        // number of selected paths.
        viewModel.saveWearPhotoLogsForDate(selectedPaths, dateString) { success, error, createdCount ->
            activity?.runOnUiThread {
                if (success) {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.core_remaining_wear_photos_added_to_date, createdCount, dateString),
                        Toast.LENGTH_SHORT
                    ).show()
                    refreshCalendarForDate(selectedDate)
                } else {
                    Toast.makeText(
                        requireContext(),
                        error ?: getString(R.string.core_remaining_save_failed),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    private fun saveSelectedItemsToCalendar(selectedItems: List<ItemModel>) {
        val selectedDate = viewModel.selectedDate.value ?: run {
            Toast.makeText(requireContext(), getString(R.string.core_remaining_select_date_first), Toast.LENGTH_SHORT).show()
            return
        }
        val dateString = selectedDate.format(DateTimeFormatter.ISO_LOCAL_DATE)
        viewModel.saveWearLogsForDate(selectedItems, dateString) { success, error ->
            activity?.runOnUiThread {
                if (success) {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.core_remaining_items_added_to_date, selectedItems.size, dateString),
                        Toast.LENGTH_SHORT
                    ).show()
                    refreshCalendarForDate(selectedDate)
                } else {
                    Toast.makeText(
                        requireContext(),
                        error ?: getString(R.string.core_remaining_save_failed),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    private fun previewWearPhotoLogs(clickedPosition: Int, sourceImageView: android.widget.ImageView) {
        val selectedDate = viewModel.selectedDate.value ?: return
        val data = viewModel.getDataForDate(selectedDate)
        if (data.isEmpty()) return

        // Collect existing wear photo files together with their position in the day's list
        val previewEntries = mutableListOf<WearPhotoPreviewEntry>()
        // Each photo keeps its position in the day's list, because skipped rows make preview
        // indices differ from adapter positions.
        data.forEachIndexed { index, item ->
            val imageName = item.displayImageName?.takeIf { it.isNotBlank() } ?: return@forEachIndexed
            if (!item.isWearPhoto) return@forEachIndexed
            val imagePath = ImageStorageUtils.getImagePath(requireContext(), imageName)
            if (java.io.File(imagePath).exists()) {
                previewEntries += WearPhotoPreviewEntry(index, imagePath)
            }
        }

        if (previewEntries.isEmpty()) {
            Toast.makeText(requireContext(), getString(R.string.core_remaining_no_wear_photos_to_preview), Toast.LENGTH_SHORT).show()
            return
        }

        // The clicked adapter position is mapped to its index among the previewable photos. For
        // example, with photos at positions 1, 3 and 4 where the file at 3 is missing, clicking
        // position 4 starts at index 1. If the clicked row is not among them, the preview starts
        // at 0.
        val startIndex = previewEntries.indexOfFirst { it.calendarPosition == clickedPosition }.takeIf { it >= 0 } ?: 0
        wearPhotoImageViewer = ImagePreviewHelper.previewMultipleImages(
            context = requireContext(),
            imagePaths = previewEntries.map { it.imagePath },
            startIndex = startIndex,
            sourceImageView = sourceImageView,
            listener = object : ImagePreviewHelper.OnImagePreviewListener {
                // The pager index is converted back to an adapter position so the preview returns
                // to the matching thumbnail. It yields null when the index is out of range or that
                // row is not bound.
                override fun getSourceImageView(position: Int): ImageView? {
                    val entry = previewEntries.getOrNull(position) ?: return null
                    return findWearPhotoImageView(entry.calendarPosition)
                }
            }
        )
    }

    internal fun findWearPhotoImageView(adapterPosition: Int): android.widget.ImageView? {
        // Null when the row is scrolled off or not yet laid out.
        val holder = binding.rvWardrobeItems.findViewHolderForAdapterPosition(adapterPosition) ?: return null
        return holder.itemView.findViewById(R.id.ivWardrobeImage)
    }

    internal fun refreshCalendarForDate(date: LocalDate) {
        // The coroutine runs in the fragment's lifecycleScope, so the delayed redraw is cancelled
        // if that lifecycle is destroyed first.
        lifecycleScope.launch {
            // Wait briefly before redrawing the calendars
            kotlinx.coroutines.delay(100)
            activity?.runOnUiThread {
                calendarView.notifyCalendarChanged()
                // The week calendar is notified only while week mode is active, and the month
                // calendar is always notified.
                if (currentViewMode == CalendarViewMode.WEEK) {
                    weekCalendarView.notifyCalendarChanged()
                }
                updateWardrobeDisplay(date)
            }
        }
    }
}

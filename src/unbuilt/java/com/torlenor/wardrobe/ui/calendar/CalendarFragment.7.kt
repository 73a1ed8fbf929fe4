package com.torlenor.wardrobe.ui.calendar

import android.content.Intent
import android.text.format.DateFormat
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kizitonwose.calendar.core.Week
import com.kizitonwose.calendar.view.CalendarView
import com.kizitonwose.calendar.view.WeekCalendarView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.localization.currentAppLocale
import com.torlenor.wardrobe.ui.calendar.adapter.CalendarWardrobeAdapter
import com.torlenor.wardrobe.ui.common.actionsheet.ActionSheetUtils
import com.torlenor.wardrobe.ui.itemselection.ItemSelectionActivity
import com.torlenor.wardrobe.ui.match.MatchSelectionActivity
import com.torlenor.wardrobe.utils.DatePickerHelper
import com.torlenor.wardrobe.utils.HapticFeedbackUtils
import com.torlenor.wardrobe.utils.ImagePickerHelper
import dagger.hilt.android.AndroidEntryPoint
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Calendar

@AndroidEntryPoint
class CalendarFragment : Hilt_CalendarFragment() {

    internal lateinit var calendarView: CalendarView
    internal lateinit var weekCalendarView: WeekCalendarView
    private lateinit var wardrobeAdapter: CalendarWardrobeAdapter
    private lateinit var wardrobeLayoutManager: GridLayoutManager

    private var currentViewMode: CalendarViewMode? = null
    internal var isLogSelectionMode = false

    internal fun updateWardrobeDisplay(date: LocalDate) {
        viewModel.getDataForDate(date)
        renderCalendarContent()
    }

    private fun updateToolbarTitle(yearMonth: YearMonth) {
        val locale = requireContext().currentAppLocale()
        // The order and separators of year and full month name follow the app locale.
        val pattern = DateFormat.getBestDateTimePattern(locale, "yMMMM")
        binding.toolbar.setLeftTitle(yearMonth.format(DateTimeFormatter.ofPattern(pattern, locale)))
    }

    private fun resolveWeekDisplayMonth(week: Week): YearMonth {
        val selectedDate = viewModel.selectedDate.value
        // A selected date inside the visible week wins, so the title matches the selection.
        val displayDate = if (selectedDate != null && week.days.any { it.date == selectedDate }) {
            selectedDate
        } else {
            // With no selected date in this week, the middle day picks the month, so a week
            // spanning two months takes the month holding most of its days (index 3 of 7).
            week.days[week.days.size / 2].date
        }
        return YearMonth.from(displayDate)
    }

    private fun applyCalendarViewMode(mode: CalendarViewMode) {
        // Stored before the UI changes so onViewModeToggle reads the mode now shown.
        currentViewMode = mode
        when (mode) {
            CalendarViewMode.MONTH -> {
                binding.monthViewContainer.visibility = View.VISIBLE
                binding.weekViewContainer.visibility = View.GONE
                val yearMonth = viewModel.currentMonth.value ?: YearMonth.now()
                calendarView.scrollToMonth(yearMonth)
                calendarView.notifyCalendarChanged()
            }

            CalendarViewMode.WEEK -> {
                binding.monthViewContainer.visibility = View.GONE
                binding.weekViewContainer.visibility = View.VISIBLE
                val selectedDate = viewModel.selectedDate.value ?: LocalDate.now()
                weekCalendarView.scrollToWeek(selectedDate)
                weekCalendarView.notifyCalendarChanged()
            }
        }
        updateViewModeButton(mode)
    }

    private fun updateViewModeButton(mode: CalendarViewMode) {
        binding.toolbar.setRightButton1Icon(
            if (mode == CalendarViewMode.MONTH) {
                R.drawable.ic_calendar_view_week
            } else {
                R.drawable.ic_calendar_view_month
            },
        )

        binding.toolbar.getRightButton1View().contentDescription = if (mode == CalendarViewMode.MONTH) {
            getString(R.string.behavior_calendar_switch_to_week)
        } else {
            getString(R.string.behavior_calendar_switch_to_month)
        }
    }

    private fun updateImageModeButton(showImages: Boolean) {
        binding.toolbar.setRightButton2Icon(
            if (showImages) {
                R.drawable.ic_calendar_grid_mode
            } else {
                R.drawable.ic_calendar_image_mode
            },
        )

        binding.toolbar.getRightButton2View().contentDescription = if (showImages) {
            getString(R.string.behavior_calendar_switch_to_standard_display)
        } else {
            getString(R.string.behavior_calendar_switch_to_image_display)
        }
    }

    private fun updateSelectedDateActionButtonVisibility(show: Boolean) {
        binding.selectedDateActionButton.visibility = if (show) View.VISIBLE else View.GONE
        (binding.weatherInfoContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
            params.marginEnd = if (show) {
                0
            } else {
                resources.getDimensionPixelSize(R.dimen.calendar_weather_trailing_without_actions)
            }
            binding.weatherInfoContainer.layoutParams = params
        }
    }

    private fun updateLogLayoutButtonVisibility(show: Boolean) {
        binding.calendarLogLayoutButton.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun applyLogLayoutColumns(columns: Int) {
        // Any value other than 2 falls back to three columns.
        val spanCount = if (columns == 2) {
            2
        } else {
            3
        }
        // The adapter learns the new span count before the layout manager relayouts with it.
        wardrobeAdapter.updateGridSpanCount(spanCount)
        // Only reassign on a real change; the span index cache is cleared so cached positions from
        // the old column count are not reused.
        if (wardrobeLayoutManager.spanCount != spanCount) {
            wardrobeLayoutManager.spanCount = spanCount
            wardrobeLayoutManager.spanSizeLookup.invalidateSpanIndexCache()
        }
        binding.calendarLogLayoutButton.setImageResource(
            if (spanCount == 3) {
                R.drawable.ic_calendar_log_grid_2x2
            } else {
                R.drawable.ic_calendar_log_grid_3x3
            },
        )
        binding.calendarLogLayoutButton.contentDescription = if (spanCount == 3) {
            getString(R.string.behavior_calendar_switch_to_two_columns)
        } else {
            getString(R.string.behavior_calendar_switch_to_three_columns)
        }
    }

    private fun onLogLayoutToggle(anchorView: View) {
        // Ignored during log selection and when the date has no items to lay out.
        if (isLogSelectionMode || viewModel.wardrobeData.value.isNullOrEmpty()) {
            return
        }

        HapticFeedbackUtils.performContextClick(anchorView)

        // Stop any fling first so the first visible position and its offset are read from a list
        // that is no longer moving.
        binding.rvWardrobeItems.stopScroll()
        val selectedDateBeforeToggle = viewModel.selectedDate.value
        val firstVisibleAdapterPosition = wardrobeLayoutManager.findFirstVisibleItemPosition()
        // The offset is measured from the top padding, as scrollToPositionWithOffset expects; a
        // decorated top of 40 px with 16 px padding gives 24 px. It falls back to 0 when the view
        // is not laid out.
        val targetOffset = if (firstVisibleAdapterPosition != RecyclerView.NO_POSITION) {
            wardrobeLayoutManager.findViewByPosition(firstVisibleAdapterPosition)?.let { firstVisibleView ->
                wardrobeLayoutManager.getDecoratedTop(firstVisibleView) - binding.rvWardrobeItems.paddingTop
            } ?: 0
        } else {
            0
        }

        viewModel.toggleLogLayoutColumns()
        if (firstVisibleAdapterPosition != RecyclerView.NO_POSITION) {
            // Restore the scroll anchor once the new column layout is applied
            binding.rvWardrobeItems.post {
                // Skip the restore if the date changed before the post ran, or the list now holds
                // too few items for the saved position.
                if (viewModel.selectedDate.value == selectedDateBeforeToggle &&
                    firstVisibleAdapterPosition < wardrobeAdapter.itemCount
                ) {
                    wardrobeLayoutManager.scrollToPositionWithOffset(
                        firstVisibleAdapterPosition,
                        targetOffset,
                    )
                }
            }
        }
    }

    private fun resetWardrobeListOffset() {
        binding.rvWardrobeItems.stopScroll()
        // Posted so the reset runs after pending layout; a non-grid layout manager falls back to
        // scrollToPosition.
        binding.rvWardrobeItems.post {
            (binding.rvWardrobeItems.layoutManager as? GridLayoutManager)
                ?.scrollToPositionWithOffset(0, 0)
                ?: binding.rvWardrobeItems.scrollToPosition(0)
        }
    }

    private fun onViewModeToggle() {
        if (isLogSelectionMode) {
            return
        }

        // A null mode, before any mode has been applied, toggles to MONTH.
        val newMode = if (currentViewMode == CalendarViewMode.MONTH) {
            CalendarViewMode.WEEK
        } else {
            CalendarViewMode.MONTH
        }
        
        // Only the view model is told; the views change when the new mode is applied.
        viewModel.setViewMode(newMode)
    }

    private fun onDatePickerClick() {
        if (isLogSelectionMode) {
            return
        }

        val currentSelectedDate = viewModel.selectedDate.value
        val selectedDateInMillis = if (currentSelectedDate != null) {
            // getInstance keeps the current time of day and the default time zone, so these millis
            // are not midnight of the selected date.
            val calendar = Calendar.getInstance()
            calendar.set(
                currentSelectedDate.year,
                currentSelectedDate.monthValue - 1, // Calendar months are zero-based
                currentSelectedDate.dayOfMonth
            )
            calendar.timeInMillis
        } else {
            System.currentTimeMillis()
        }

        DatePickerHelper.showDatePicker(
            fragmentManager = parentFragmentManager,
            title = getString(R.string.core_remaining_select_date),
            selectedDate = selectedDateInMillis,
        ) { selectedDateMillis ->
            viewModel.selectDateFromPicker(selectedDateMillis)
        }
    }

    private fun onAddClick() {
        if (isLogSelectionMode) {
            return
        }

        ActionSheetUtils.showCalendarActionSheet(
            context = requireContext(),
            onWearPhotosSelect = {
                openWearPhotoPicker()
            },
            onItemsSelect = {
                openItemSelectionActivity()
            },
            onMatchesSelect = {
                openMatchSelectionActivity()
            },
            onWeatherSelect = {
                showWeatherEditor()
            }
        )
    }

    private fun openWearPhotoPicker() {
        if (viewModel.selectedDate.value == null) {
            android.widget.Toast.makeText(
                requireContext(),
                getString(R.string.core_remaining_select_date_first),
                android.widget.Toast.LENGTH_SHORT,
            ).show()
            return
        }

        // At most 9 wear photos per date
        val remainingSlots = 9 - viewModel.selectedDateWearPhotoCount
        if (remainingSlots <= 0) {
            android.widget.Toast.makeText(
                requireContext(),
                getString(R.string.core_remaining_wear_photo_date_limit, 9),
                android.widget.Toast.LENGTH_SHORT,
            ).show()
            return
        }

        ImagePickerHelper.launchMultipleImagePickerNew(
            fragment = this,
            maxCount = remainingSlots,
        ) { imagePaths ->
            if (imagePaths.isNotEmpty()) {
                saveSelectedWearPhotosToCalendar(imagePaths)
            }
        }
    }

    private fun openItemSelectionActivity() {
        val intent = ItemSelectionActivity.createIntent(requireContext()).apply {
            putExtra("source", "calendar_add_item")
            putExtra("enable_create_match", true)
        }
        // Request code 1001 tells this result apart from match selection, which uses 1002.
        startActivityForResult(intent, 1001)
    }

    private fun openMatchSelectionActivity() {
        val wardrobeId = viewModel.currentWardrobeId
        // Zero and negative ids count as no current wardrobe.
        if (wardrobeId <= 0L) {
            Toast.makeText(
                requireContext(),
                getString(R.string.core_remaining_invalid_current_wardrobe),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        // Without a selected date, matches already logged for today are preselected.
        val selectedDate = viewModel.selectedDate.value ?: LocalDate.now()
        val selectedMatchIds = getCurrentMatchIdsForDate(selectedDate)

        startActivityForResult(
            Intent(requireContext(), MatchSelectionActivity::class.java).apply {
                putExtra("extra_title", getString(R.string.core_remaining_select_outfit))
                putExtra("extra_wardrobe_id", wardrobeId)
                // The match picker allows at most 10 selections.
                putExtra("extra_max_selection", 10)
                putExtra(
                    "extra_pre_selected",
                    selectedMatchIds.toLongArray(),
                )
            },
            1002,
        )
    }

}

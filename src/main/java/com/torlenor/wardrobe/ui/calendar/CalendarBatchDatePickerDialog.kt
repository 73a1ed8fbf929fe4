/*
 * Shows a bottom-sheet month calendar where the user picks one or several dates, given as ISO date
 * strings. The arguments bundle carries the initial month, one excluded date, the dates to
 * highlight and the selection mode. onCreate reads these into fields before the view exists, and
 * setupCalendar then binds every day cell through DayViewContainer. A tap goes to
 * toggleDateSelection. In single mode it confirms and dismisses at once; in multiple mode it flips
 * the date in selectedDates and waits for the confirm button. Every cell bind reads selectedDates,
 * so each change to it calls notifyCalendarChanged to redraw the cells.
 */
package com.torlenor.wardrobe.ui.calendar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.kizitonwose.calendar.core.CalendarDay
import com.kizitonwose.calendar.core.DayPosition
import com.kizitonwose.calendar.view.CalendarView
import com.kizitonwose.calendar.view.MonthDayBinder
import com.kizitonwose.calendar.view.ViewContainer
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.DialogUsageCalendarBinding
import com.torlenor.wardrobe.ui.common.dialogs.BottomSheetDialogBase
import com.torlenor.wardrobe.ui.common.dialogs.SelectionMode
import com.torlenor.wardrobe.utils.ColorManager
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter

class CalendarBatchDatePickerDialog : BottomSheetDialogBase<DialogUsageCalendarBinding>() {

    companion object {
        private const val ARG_INITIAL_MONTH = "initial_month"
        private const val ARG_EXCLUDED_DATE = "excluded_date"
        private const val ARG_HIGHLIGHTED_DATES = "highlighted_dates"
        private const val ARG_MULTIPLE = "multiple"
        const val TAG = "CalendarBatchDatePickerDialog"

        /**
         * The callback is held only on the instance, not in the arguments bundle, so a dialog
         * recreated by the system loses onConfirm and closes itself in onCreate.
         */
        fun newInstance(
            initialMonth: LocalDate,
            excludedDate: String,
            highlightedDates: List<String>,
            multiple: Boolean,
            onConfirm: (List<String>) -> Unit
        ): CalendarBatchDatePickerDialog {
            return CalendarBatchDatePickerDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_INITIAL_MONTH, initialMonth.toString())
                    putString(ARG_EXCLUDED_DATE, excludedDate)
                    putStringArrayList(ARG_HIGHLIGHTED_DATES, ArrayList(highlightedDates))
                    putBoolean(ARG_MULTIPLE, multiple)
                }
                this.onConfirm = onConfirm
            }
        }
    }

    /**
     * Year and month only, so the title shows a four-digit year and a two-digit month.
     */
    private val formatter = DateTimeFormatter.ofPattern("yyyy-MM")
    /**
     * Compared with LocalDate.toString() output, so it matches only when given in the same ISO
     * year-month-day form.
     */
    private var excludedDate: String? = null
    private var highlightedDates: Set<String> = emptySet()
    private var multipleSelection = false
    /**
     * Placeholder until onCreate replaces it with the month from the arguments.
     */
    private var currentMonth = YearMonth.now()
    /**
     * The set rejects duplicate taps on the same date, and every cell bind checks membership in
     * it.
     */
    private val selectedDates = linkedSetOf<String>()
    private lateinit var calendarView: CalendarView
    private var onConfirm: ((List<String>) -> Unit)? = null

    override fun getContentViewBinding(inflater: LayoutInflater, container: ViewGroup?): DialogUsageCalendarBinding {
        return DialogUsageCalendarBinding.inflate(inflater, container, false)
    }

    /**
     * Reflects currentMonth at the moment the base class asks; later scrolling updates the title
     * directly in monthScrollListener.
     */
    override fun getDialogTitle(): String = currentMonth.format(formatter)

    override fun getSelectionMode(): SelectionMode {
        return if (multipleSelection) SelectionMode.MULTIPLE else SelectionMode.SINGLE
    }

    /**
     * Only multiple mode needs a confirm button, because single mode confirms on the tap itself.
     */
    override fun showRightConfirmButton(): Boolean = multipleSelection

    override fun showRightClearButton(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Execution continues after the dismissal request, so the arguments below are still read
        // and the fields stay populated.
        if (savedInstanceState != null && onConfirm == null) dismissAllowingStateLoss()
        arguments?.let {
            // The stored value is a full date; only its year and month are kept, and a missing
            // argument falls back to today.
            currentMonth = YearMonth.from(
                it.getString(ARG_INITIAL_MONTH)?.let(LocalDate::parse) ?: LocalDate.now()
            )
            excludedDate = it.getString(ARG_EXCLUDED_DATE)
            // A missing list becomes an empty set, so no day gets the highlight background.
            highlightedDates = it.getStringArrayList(ARG_HIGHLIGHTED_DATES)?.toSet().orEmpty()
            multipleSelection = it.getBoolean(ARG_MULTIPLE, false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupCalendar()
    }

    private fun setupCalendar() {
        calendarView = contentBinding.calendarView
        // The calendar covers 13 months, six on each side of the initial month; an initial month
        // of March runs from the previous September to the next September.
        val startMonth = currentMonth.minusMonths(6)
        val endMonth = currentMonth.plusMonths(6)
        calendarView.setup(startMonth, endMonth, DayOfWeek.SUNDAY)
        // Opens on the initial month rather than on the first month of the range.
        calendarView.scrollToMonth(currentMonth)

        calendarView.dayBinder = object : MonthDayBinder<DayViewContainer> {
            override fun create(view: View): DayViewContainer = DayViewContainer(view)
            override fun bind(container: DayViewContainer, data: CalendarDay) {
                container.bind(data)
            }
        }

        // Keeps currentMonth and the header text in step as the user scrolls between months.
        calendarView.monthScrollListener = { month ->
            currentMonth = month.yearMonth
            binding.tvTitle.text = currentMonth.format(formatter)
        }
    }

    private inner class DayViewContainer(view: View) : ViewContainer(view) {
        private val dayText: TextView = view.findViewById(R.id.day_text)
        private val selectionBackground: View = view.findViewById(R.id.selection_background)

        /**
         * Every flag is recomputed on each bind, so a redraw from notifyCalendarChanged picks up
         * the current selectedDates.
         */
        fun bind(calendarDay: CalendarDay) {
            val dateString = calendarDay.date.toString()
            val isMonthDay = calendarDay.position == DayPosition.MonthDate
            val isExcluded = dateString == excludedDate
            val isSelected = dateString in selectedDates
            val isHighlighted = dateString in highlightedDates
            val isToday = calendarDay.date == LocalDate.now()
            dayText.text = calendarDay.date.dayOfMonth.toString()

            // Branch order sets priority: days from adjacent months are dimmed most, then the
            // excluded date; a selected day gets white text before today's accent colour applies.
            when {
                !isMonthDay -> {
                    dayText.setTextColor(ContextCompat.getColor(view.context, R.color.gray_999))
                    dayText.alpha = 0.3f
                }
                isExcluded -> {
                    dayText.setTextColor(ContextCompat.getColor(view.context, R.color.gray_999))
                    dayText.alpha = 0.45f
                }
                isSelected -> {
                    dayText.setTextColor(ContextCompat.getColor(view.context, android.R.color.white))
                    dayText.alpha = 1f
                }
                isToday -> {
                    dayText.setTextColor(ColorManager.getAccentTextColor(view.context))
                    dayText.alpha = 1f
                }
                else -> {
                    dayText.setTextColor(ColorManager.getTextColor(view.context))
                    dayText.alpha = 1f
                }
            }

            when {
                isSelected -> {
                    selectionBackground.visibility = View.VISIBLE
                    selectionBackground.background = ContextCompat.getDrawable(view.context, R.drawable.calendar_selected_bg)
                }
                isHighlighted -> {
                    selectionBackground.visibility = View.VISIBLE
                    selectionBackground.background = ContextCompat.getDrawable(view.context, R.drawable.calendar_has_log_bg)
                }
                else -> {
                    selectionBackground.visibility = View.GONE
                }
            }

            // The listener is reassigned on every bind, so it captures this cell's current date
            // and flags.
            view.setOnClickListener {
                // Padding days from neighbouring months and the excluded date ignore taps.
                if (!isMonthDay || isExcluded) return@setOnClickListener
                toggleDateSelection(dateString)
            }
        }
    }

    private fun toggleDateSelection(dateString: String) {
        // Single mode replaces any previous choice, reports the one date and closes without a
        // confirm step.
        if (!multipleSelection) {
            selectedDates.clear()
            selectedDates.add(dateString)
            calendarView.notifyCalendarChanged()
            onConfirm?.invoke(listOf(dateString))
            dismiss()
            return
        }

        // Multiple mode toggles the date's membership, so a second tap on the same day deselects
        // it.
        if (dateString in selectedDates) {
            selectedDates.remove(dateString)
        } else {
            selectedDates.add(dateString)
        }
        calendarView.notifyCalendarChanged()
    }

    override fun onRightConfirmClick() {
        // With nothing chosen the dialog stays open and only shows a toast.
        if (selectedDates.isEmpty()) {
            Toast.makeText(requireContext(), R.string.core_remaining_select_date, Toast.LENGTH_SHORT).show()
            return
        }
        // Sorting ISO date strings as text puts them in calendar order for four-digit years.
        onConfirm?.invoke(selectedDates.toList().sorted())
        dismiss()
    }
}

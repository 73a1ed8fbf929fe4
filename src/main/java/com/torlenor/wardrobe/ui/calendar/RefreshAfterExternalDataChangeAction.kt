/*
 * Re-renders the calendar for the date captured at construction, on the UI thread, and does
 * nothing once the fragment has no activity.
 */
package com.torlenor.wardrobe.ui.calendar

import java.time.LocalDate

internal class RefreshAfterExternalDataChangeAction(
    private val calendarFragment: CalendarFragment,
    private val selectedDate: LocalDate
) : () -> Unit {
    override fun invoke() {
        calendarFragment.activity?.runOnUiThread {
            calendarFragment.refreshCalendarForDate(selectedDate)
        }
    }
}

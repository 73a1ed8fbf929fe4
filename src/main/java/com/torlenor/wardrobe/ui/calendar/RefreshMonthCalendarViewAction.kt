/*
 * Rebinds only calendarView, leaving weekCalendarView as it is, on the UI thread.
 */
package com.torlenor.wardrobe.ui.calendar

internal class RefreshMonthCalendarViewAction(
    private val calendarFragment: CalendarFragment
) : () -> Unit {
    override fun invoke() {
        calendarFragment.activity?.runOnUiThread {
            calendarFragment.calendarView.notifyCalendarChanged()
        }
    }
}

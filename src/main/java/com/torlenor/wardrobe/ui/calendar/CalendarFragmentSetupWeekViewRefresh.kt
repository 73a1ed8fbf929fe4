/*
 * Redraws the week calendar first and then the month calendar on the UI thread. When the activity
 * is null, it is skipped entirely.
 */
package com.torlenor.wardrobe.ui.calendar

internal class CalendarFragmentSetupWeekViewRefresh(
    private val calendarFragment: CalendarFragment,
) : () -> Unit {
    override fun invoke() {
        // Calendar views must be touched from the main thread, hence the hop.
        calendarFragment.activity?.runOnUiThread {
            calendarFragment.weekCalendarView.notifyCalendarChanged()
            calendarFragment.calendarView.notifyCalendarChanged()
        }
    }
}

/*
 * Redraws both the month and week calendars on the UI thread. If the fragment has no activity,
 * nothing is redrawn.
 */
package com.torlenor.wardrobe.ui.calendar

internal class CalendarFragmentSetupObservers1Refresh(
    private val calendarFragment: CalendarFragment,
) : () -> Unit {
    override fun invoke() {
        // Safe-call on activity skips the refresh when the fragment is detached.
        calendarFragment.activity?.runOnUiThread {
            calendarFragment.calendarView.notifyCalendarChanged()
            calendarFragment.weekCalendarView.notifyCalendarChanged()
        }
    }
}

/*
 * Redraws the month and week calendars on the UI thread. When the fragment is detached from its
 * activity, it does nothing.
 */
package com.torlenor.wardrobe.ui.calendar

internal class CalendarFragmentSetupObservers5Refresh(
    private val calendarFragment: CalendarFragment,
) : () -> Unit {
    override fun invoke() {
        // runOnUiThread runs at once if already on the main thread, else it posts the block.
        calendarFragment.activity?.runOnUiThread {
            calendarFragment.calendarView.notifyCalendarChanged()
            calendarFragment.weekCalendarView.notifyCalendarChanged()
        }
    }
}

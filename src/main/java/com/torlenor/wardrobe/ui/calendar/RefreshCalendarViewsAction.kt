/*
 * Asks both calendarView and weekCalendarView to rebind their cells, posted to the UI thread while
 * an activity is attached.
 */
package com.torlenor.wardrobe.ui.calendar

internal class RefreshCalendarViewsAction(
    private val calendarFragment: CalendarFragment
) : () -> Unit {
    override fun invoke() {
        calendarFragment.activity?.runOnUiThread {
            calendarFragment.calendarView.notifyCalendarChanged()
            calendarFragment.weekCalendarView.notifyCalendarChanged()
        }
    }
}

/*
 * After a quick-match outfit is saved, redraws the calendar cells and the wardrobe display for the
 * target date, then confirms with a toast.
 */
package com.torlenor.wardrobe.ui.calendar

import android.widget.Toast
import com.torlenor.wardrobe.R
import java.time.LocalDate

internal class QuickMatchSavedAction(
    private val calendarFragment: CalendarFragment,
    private val targetDate: LocalDate
) : () -> Unit {
    override fun invoke() {
        // All three steps run on the UI thread and are skipped when no activity is attached.
        calendarFragment.activity?.runOnUiThread {
            calendarFragment.refreshCalendarDateCells()
            calendarFragment.updateWardrobeDisplay(targetDate)
            Toast.makeText(
                calendarFragment.requireContext(),
                calendarFragment.getString(R.string.core_remaining_outfit_added_to_calendar),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}

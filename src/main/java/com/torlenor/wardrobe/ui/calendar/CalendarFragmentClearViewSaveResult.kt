/*
 * Callback for a save result: success refreshes the calendar date cells, and failure shows a short
 * toast with the supplied message or the sort-save-failed string. Unlike the editor results, it
 * does not switch to the UI thread.
 */
package com.torlenor.wardrobe.ui.calendar

import android.widget.Toast
import com.torlenor.wardrobe.R

internal class CalendarFragmentClearViewSaveResult(
    private val calendarFragment: CalendarFragment,
) : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, message: String?) {
        if (success) {
            calendarFragment.refreshCalendarDateCells()
        } else {
            Toast.makeText(
                calendarFragment.requireContext(),
                message ?: calendarFragment.getString(R.string.core_remaining_sort_save_failed),
                Toast.LENGTH_SHORT,
            ).show()
        }
    }
}

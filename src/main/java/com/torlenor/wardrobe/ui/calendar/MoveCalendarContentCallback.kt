/*
 * Turns the outcome of moving calendar content into UI feedback: a successful move redraws the
 * date cells, and either outcome then shows a short toast.
 */
package com.torlenor.wardrobe.ui.calendar

import android.widget.Toast
import com.torlenor.wardrobe.R

internal class MoveCalendarContentCallback(
    private val calendarFragment: CalendarFragment
) : (Boolean, String?) -> Unit {
    override fun invoke(
        success: Boolean,
        errorMessage: String?
    ) {
        // The work is posted to the UI thread and skipped entirely when the fragment has no
        // activity.
        calendarFragment.activity?.runOnUiThread {
            if (success) {
                calendarFragment.refreshCalendarDateCells()
            }
            // A non-null errorMessage replaces the stock text even on success; otherwise the flag
            // selects move-completed or move-failed.
            Toast.makeText(
                calendarFragment.requireContext(),
                errorMessage
                    ?: calendarFragment.getString(
                        if (success) {
                            R.string.core_remaining_move_completed
                        } else {
                            R.string.core_remaining_move_failed
                        }
                    ),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}

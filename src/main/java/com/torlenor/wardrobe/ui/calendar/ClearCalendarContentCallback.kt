/*
 * Turns the outcome of clearing calendar content into UI feedback: a successful clear redraws the
 * date cells, and either outcome then shows a short toast.
 */
package com.torlenor.wardrobe.ui.calendar

import android.widget.Toast
import com.torlenor.wardrobe.R

internal class ClearCalendarContentCallback(
    private val calendarFragment: CalendarFragment
) : (Boolean, String?) -> Unit {
    override fun invoke(
        success: Boolean,
        errorMessage: String?
    ) {
        // The work is posted to the UI thread; with no attached activity, the whole block is
        // skipped, toast included.
        calendarFragment.activity?.runOnUiThread {
            if (success) {
                calendarFragment.refreshCalendarDateCells()
            }
            // A non-null errorMessage is shown as is, even when success is true; only a null
            // message falls back to the succeeded or failed string.
            Toast.makeText(
                calendarFragment.requireContext(),
                errorMessage
                    ?: calendarFragment.getString(
                        if (success) {
                            R.string.core_remaining_clear_succeeded
                        } else {
                            R.string.core_remaining_clear_failed
                        }
                    ),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}

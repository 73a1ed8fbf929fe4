/*
 * Reports the outcome of deleting one calendar item. A success redraws the date cells and shows a
 * fixed message, and a failure shows a reason. Unlike its sibling callbacks, it runs on whatever
 * thread invokes it and checks for no activity, so requireContext throws unless the fragment is
 * attached.
 */
package com.torlenor.wardrobe.ui.calendar

import android.widget.Toast
import com.torlenor.wardrobe.R

internal class DeleteCalendarItemCallback(
    private val calendarFragment: CalendarFragment
) : (Boolean, String?) -> Unit {
    override fun invoke(
        success: Boolean,
        errorMessage: String?
    ) {
        if (success) {
            calendarFragment.refreshCalendarDateCells()
            // The success branch ignores errorMessage entirely.
            Toast.makeText(
                calendarFragment.requireContext(),
                calendarFragment.getString(R.string.core_remaining_delete_succeeded),
                Toast.LENGTH_SHORT
            ).show()
        } else {
            // errorMessage is placed inside the delete-failed template rather than replacing it,
            // and the unknown-error string is substituted when it is null.
            Toast.makeText(
                calendarFragment.requireContext(),
                calendarFragment.getString(
                    R.string.core_remaining_delete_failed_reason,
                    errorMessage ?: calendarFragment.getString(R.string.core_remaining_unknown_error)
                ),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}

/*
 * Callback for a save result: on success it refreshes the fragment's date cells, and on failure it
 * shows a short toast with the given message or a fallback string. It calls the fragment directly
 * and does not post to the UI thread.
 */
package com.torlenor.wardrobe.ui.calendar

import android.widget.Toast
import com.torlenor.wardrobe.R

internal class CalendarFragmentAttachMenuSaveResult(
    private val calendarFragment: CalendarFragment,
) : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, message: String?) {
        if (success) {
            calendarFragment.refreshCalendarDateCells()
            // Return early so success never reaches the toast below.
            return
        }
        Toast.makeText(
            calendarFragment.requireContext(),
            message ?: calendarFragment.getString(R.string.core_remaining_cover_update_failed),
            Toast.LENGTH_SHORT,
        ).show()
    }
}

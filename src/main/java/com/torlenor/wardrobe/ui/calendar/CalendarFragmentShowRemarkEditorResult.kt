/*
 * Handles the outcome of saving a remark on the UI thread: on success it collapses the remark,
 * redraws date cells and confirms. On failure it shows the given message or a fallback. It then
 * always reports the result through finish, but only if the fragment still has an activity.
 */
package com.torlenor.wardrobe.ui.calendar

import android.widget.Toast
import com.torlenor.wardrobe.R

internal class CalendarFragmentShowRemarkEditorResult(
    private val calendarFragment: CalendarFragment,
    private val remarkText: String,
    private val finish: (Boolean) -> Unit,
) : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, message: String?) {
        calendarFragment.activity?.runOnUiThread {
            if (success) {
                // Collapse the remark area before the redraw so the cells render in the collapsed
                // state.
                calendarFragment.isRemarkExpanded = false
                calendarFragment.refreshCalendarDateCells()
                Toast.makeText(
                    calendarFragment.requireContext(),
                    calendarFragment.getString(
                        if (remarkText.isBlank()) {
                            R.string.core_remaining_deleted
                        } else {
                            R.string.core_remaining_save_succeeded
                        },
                    ),
                    Toast.LENGTH_SHORT,
                ).show()
            } else {
                Toast.makeText(
                    calendarFragment.requireContext(),
                    message ?: calendarFragment.getString(R.string.core_remaining_save_failed),
                    Toast.LENGTH_SHORT,
                ).show()
            }
            // Runs inside the UI block, so finish is skipped when activity is null.
            finish(success)
        }
    }
}

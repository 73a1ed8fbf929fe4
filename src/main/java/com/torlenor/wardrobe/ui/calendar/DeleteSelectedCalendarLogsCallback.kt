/*
 * Handles the result of a batch delete of selected wear logs for one date. Success leaves
 * selection mode, redraws the cells, broadcasts a wear-log change for the date and confirms with a
 * toast. Failure keeps selection open and resets the in-progress state.
 */
package com.torlenor.wardrobe.ui.calendar

import android.widget.Toast
import com.torlenor.wardrobe.R
import java.time.LocalDate
import java.time.format.DateTimeFormatter

internal class DeleteSelectedCalendarLogsCallback(
    private val calendarFragment: CalendarFragment,
    private val date: LocalDate
) : (Boolean, String?, Int) -> Unit {
    override fun invoke(success: Boolean, errorMessage: String?, deletedCount: Int) {
        // Every branch touches views or requireContext, so the result is dropped once the fragment
        // is detached or its binding is gone.
        if (!calendarFragment.isAdded || calendarFragment._binding == null) return
        if (success) {
            calendarFragment.exitLogSelectionMode()
            calendarFragment.refreshCalendarDateCells()
            // Listeners receive the change keyed by the ISO local date string, in yyyy-MM-dd form.
            calendarFragment.refreshEventManager.onDataChanged(
                "wear_log_changed",
                date.format(DateTimeFormatter.ISO_LOCAL_DATE)
            )
            Toast.makeText(
                calendarFragment.requireContext(),
                calendarFragment.getString(R.string.core_remaining_delete_succeeded),
                Toast.LENGTH_SHORT
            ).show()
        } else {
            // The flag is cleared before updateLogSelectionControls so the controls are redrawn
            // from the reset state.
            calendarFragment.isLogBatchDeleteInProgress = false
            calendarFragment.updateLogSelectionControls()
            Toast.makeText(
                calendarFragment.requireContext(),
                errorMessage ?: calendarFragment.getString(R.string.core_remaining_delete_failed),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}

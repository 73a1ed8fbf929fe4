/*
 * Reports a weather save on the UI thread. Success redraws the cells and toasts a confirmation.
 * Both outcomes, with the message, then go to finish, which alone handles failures. Nothing runs
 * without an activity.
 */
package com.torlenor.wardrobe.ui.calendar

import android.widget.Toast
import com.torlenor.wardrobe.R

internal class CalendarFragmentShowWeatherEditorResult(
    private val calendarFragment: CalendarFragment,
    private val finish: (Boolean, String?) -> Unit,
) : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, message: String?) {
        calendarFragment.activity?.runOnUiThread {
            if (success) {
                calendarFragment.refreshCalendarDateCells()
                Toast.makeText(
                    calendarFragment.requireContext(),
                    calendarFragment.getString(R.string.behavior_weather_save_succeeded),
                    Toast.LENGTH_SHORT,
                ).show()
            }
            // Called for success and failure alike, inside the UI block.
            finish(success, message)
        }
    }
}

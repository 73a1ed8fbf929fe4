/*
 * Reports a weather deletion on the UI thread. Success redraws the date cells and toasts a
 * confirmation, and the outcome and message then pass to finish. A failure shows no toast here, so
 * finish must surface the message.
 */
package com.torlenor.wardrobe.ui.calendar

import android.widget.Toast
import com.torlenor.wardrobe.R

internal class CalendarFragmentShowWeatherDeleteResult(
    private val calendarFragment: CalendarFragment,
    private val finish: (Boolean, String?) -> Unit,
) : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, message: String?) {
        calendarFragment.activity?.runOnUiThread {
            if (success) {
                calendarFragment.refreshCalendarDateCells()
                Toast.makeText(
                    calendarFragment.requireContext(),
                    calendarFragment.getString(R.string.behavior_weather_deleted),
                    Toast.LENGTH_SHORT,
                ).show()
            }
            // Called in both branches, but only when the activity exists.
            finish(success, message)
        }
    }
}

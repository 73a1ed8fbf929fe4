/*
 * Forwards a weather fetch's result and error to finish on the UI thread; if the fragment has no
 * activity, finish is never called.
 */
package com.torlenor.wardrobe.ui.calendar

import com.torlenor.wardrobe.data.repository.FetchedWeatherResult

internal class WeatherResultCallback(
    private val calendarFragment: CalendarFragment,
    private val finish: (FetchedWeatherResult?, String?) -> Unit
) : (FetchedWeatherResult?, String?) -> Unit {
    override fun invoke(
        result: FetchedWeatherResult?,
        errorMessage: String?
    ) {
        calendarFragment.activity?.runOnUiThread {
            finish(result, errorMessage)
        }
    }
}

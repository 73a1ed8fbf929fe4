/*
 * Ends a weather fetch on a permission denial by passing finish a null result and the
 * location-permission-required message.
 */
package com.torlenor.wardrobe.ui.calendar

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.repository.FetchedWeatherResult

internal class LocationPermissionDeniedCallback(
    private val finish: (FetchedWeatherResult?, String?) -> Unit,
    private val calendarFragment: CalendarFragment
) : (List<String>) -> Unit {
    /**
     * The denied list is never inspected, so every denial gives the same message.
     */
    override fun invoke(deniedPermissions: List<String>) {
        finish(
            null,
            calendarFragment.getString(R.string.behavior_weather_location_permission_required)
        )
    }
}

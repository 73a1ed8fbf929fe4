/*
 * Pairs the items loaded for a calendar date with that date's extra data.
 */
package com.torlenor.wardrobe.ui.calendar

import com.torlenor.wardrobe.data.repository.CalendarDateExtras

internal data class CalendarDateLoadResult(
    val items: List<CalendarItemData>,
    val extras: CalendarDateExtras
)

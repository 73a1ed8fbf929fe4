/*
 * Toggles whether a calendar entry's wear log is the cover for its date. If the entry is already
 * the cover, the date's cover is cleared; otherwise this entry's wear log ID becomes the cover.
 * Success refreshes the date and then calls back true, while an Error result calls back false with
 * the cover-update message.
 */
package com.torlenor.wardrobe.ui.calendar

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.localization.localizedString

internal suspend fun CalendarViewModel.performToggleCalendarCover(
    calendarItem: CalendarItemData,
    date: String,
    callback: (Boolean, String?) -> Unit
) {
    val result = if (calendarItem.isCalendarCover) {
        calendarExtrasRepository.clearDateCover(date)
    } else {
        calendarExtrasRepository.setDateCover(date, calendarItem.wearLog.ID)
    }

    when (result) {
        is DataResult.Success -> {
            refreshDateState(date)
            callback(true, null)
        }

        is DataResult.Error -> {
            callback(false, localizedString(context, R.string.core_remaining_cover_update_failed))
        }

        is DataResult.Loading -> {
        }
    }
}

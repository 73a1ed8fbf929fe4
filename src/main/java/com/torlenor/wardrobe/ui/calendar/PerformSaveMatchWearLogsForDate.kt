/*
 * Saves wear logs for a date from the chosen outfits and reports the outcome through the callback.
 * Each match becomes one CalendarMatchLogInput of its ID and its related item IDs, and all of them
 * go to the repository in a single call for the date. On success the date's state is refreshed
 * before callback(true, null); on an Error result or an exception the callback gets false and a
 * message.
 */
package com.torlenor.wardrobe.ui.calendar

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.repository.CalendarMatchLogInput
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.utils.Logger

internal suspend fun CalendarViewModel.performSaveMatchWearLogsForDate(
    selectedMatches: List<MatchItemModel>,
    callback: (Boolean, String?) -> Unit,
    date: String
) {
    try {
        // An empty selection never reaches the repository; the callback gets false with the
        // no-outfit message.
        if (selectedMatches.isEmpty()) {
            callback(false, localizedString(context, R.string.core_remaining_no_outfit_selected))
            return
        }

        val matchesInputs = selectedMatches.map { match ->
            CalendarMatchLogInput(
                match.ID,
                parseIDList(match.relatedItemIDs)
            )
        }

        val result = wearLogRepository.addCalendarMatchLogsForDate(
            matchesInputs,
            date
        )

        when (result) {
            is DataResult.Success -> {
                // The date's state is refreshed before the callback runs, so success is reported
                // only after that refresh returns.
                refreshDateState(date)
                callback(true, null)
            }

            is DataResult.Error -> {
                Logger.e("CalendarViewModel", "保存搭配穿着记录失败", result.exception)
                callback(false, localizedString(context, R.string.core_remaining_save_failed))
            }

            is DataResult.Loading -> {
            }
        }
    } catch (e: Exception) {
        // An exception from building the inputs, the repository or the refresh ends up here with
        // the same message as an Error result.
        Logger.e("CalendarViewModel", "保存搭配穿着记录异常", e)
        callback(false, localizedString(context, R.string.core_remaining_save_failed))
    }
}

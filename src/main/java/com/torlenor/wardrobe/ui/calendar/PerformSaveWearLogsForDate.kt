/*
 * Records that the given items were worn on a date by building one WearLogModel per item and
 * sending them all to addNewWearLogs in a single call. A Success with a positive count clears and
 * reloads that date, then reports true. A zero or negative count reports the already-logged
 * message. An Error result or any exception reports a save failure. Unlike the outfit variant,
 * there is no empty-list check, so an empty selection still goes to the repository.
 */
package com.torlenor.wardrobe.ui.calendar

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.WearLogModel
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.TimeUtils
import java.time.LocalDate
import java.time.format.DateTimeFormatter

internal suspend fun CalendarViewModel.performSaveWearLogsForDate(
    selectedItems: List<ItemModel>,
    date: String,
    callback: (Boolean, String?) -> Unit
) {
    try {
        val wearLogs = selectedItems.map { item ->
            WearLogModel(
                item.ID,
                0L,
                0L,
                date,
                null,
                false,
                null
            ).apply {
                // wardrobeID and userID are set to 0, and createDate is stamped with the current
                // time in milliseconds. SortWearLogsByCreateDate reads createDate as the secondary
                // sort key.
                wardrobeID = 0L
                createDate = TimeUtils.currentTimestampMillis
                userID = 0L
            }
        }

        when (val result = wearLogRepository.addNewWearLogs(wearLogs)) {
            is DataResult.Success -> {
                // A non-positive count means every item was already logged on this date
                if (result.data > 0) {
                    clearCacheForDate(date)
                    // The date must be in yyyy-MM-dd form for this parse; any other form throws,
                    // and the catch below reports a save failure.
                    loadDataForDateSync(LocalDate.parse(date, DateTimeFormatter.ofPattern("yyyy-MM-dd")))
                    callback(true, null)
                } else {
                    callback(false, localizedString(context, R.string.core_remaining_item_already_logged_on_date))
                }
            }

            is DataResult.Error -> {
                Logger.e("CalendarViewModel", "保存穿着记录失败", result.exception)
                callback(false, localizedString(context, R.string.core_remaining_save_failed))
            }

            is DataResult.Loading -> {
            }
        }
    } catch (e: Exception) {
        Logger.e("CalendarViewModel", "保存穿着记录异常", e)
        callback(false, localizedString(context, R.string.core_remaining_save_failed))
    }
}

/*
 * Deletes one calendar entry, choosing the repository call from the entry's item and match IDs. It
 * then clears the date cover if needed and refreshes that date. Outcomes reach the caller only
 * through the callback, with a localized message on failure. A Loading result reports nothing.
 */
package com.torlenor.wardrobe.ui.calendar

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.utils.Logger

/**
 * 删除当前日期下的单个记录项。
 *
 * 按 item 类型删除：
 * 1. 自己搭配的记录（itemID > 0 且 matchID == 0）→ 精确删除 [item.itemID, date]。
 * 2. 成套搭配（matchID > 0）→ 删除整组搭配。
 * 3. 穿搭照 → 删除该张穿搭照 [item.wearLog]。
 *
 * 若删除的是日期封面则顺带清除封面；完成后刷新该日期并通过 [callback] 回传结果。
 */
internal suspend fun runDeleteCalendarItem(
    model: CalendarViewModel,
    item: CalendarItemData,
    callback: (Boolean, String?) -> Unit
) {
    try {
        val wearLog = item.wearLog
        // A null date becomes empty, so a missing or empty date stops here before any repository
        // call.
        val date = wearLog.date.orEmpty()
        if (date.isEmpty()) {
            callback(false, model.context.localizedString(R.string.core_remaining_invalid_date_data))
            return
        }
        // Branch order matters. An entry with itemID > 0 and matchID > 0 goes to the match branch.
        // The photo check is reached only for entries that are neither own items nor matches.
        val result = when {
            // 自己搭配：itemID > 0 且非成套搭配（matchID == 0）→ 精确删除自己这一件
            wearLog.itemID > 0 && wearLog.matchID == 0L -> {
                model.wearLogRepository.deleteOwnWearLog(wearLog.itemID, date)
            }
            // 成套搭配：按整组搭配删除
            wearLog.matchID > 0 -> model.wearLogRepository.deleteCompleteMatchWearLogs(wearLog.matchID, date)
            // 穿搭照：删除该张穿搭照，成功时按删除 1 条计
            item.isWearPhoto -> {
                // The photo delete result is mapped to a count of 1, so all branches feed the same
                // count check below.
                when (val r = model.wearLogRepository.deleteWearLog(wearLog)) {
                    is DataResult.Success -> DataResult.Success(1)
                    is DataResult.Error -> DataResult.Error(r.exception)
                    is DataResult.Loading -> DataResult.Loading
                }
            }
            else -> {
                callback(false, model.context.localizedString(R.string.core_remaining_invalid_record_type))
                return
            }
        }
        when (result) {
            is DataResult.Success -> {
                // A success that deleted zero rows counts as not found, which skips the cover and
                // refresh steps.
                if (result.data <= 0) {
                    callback(false, model.context.localizedString(R.string.core_remaining_delete_record_not_found))
                    return
                }
                // 若删除项为日期封面，清除封面关联
                if (item.isCalendarCover) {
                    model.calendarExtrasRepository.clearDateCover(date)
                }
                // The cover is cleared before this refresh, and the result of clearDateCover is
                // not checked.
                model.refreshDateState(date)
                callback(true, null)
            }
            is DataResult.Error -> {
                Logger.e("CalendarViewModel", "删除穿着记录失败", result.exception)
                callback(false, model.context.localizedString(R.string.core_remaining_delete_failed))
            }
            is DataResult.Loading -> Unit
        }
    } catch (e: Exception) {
        // Any exception from the repositories or the refresh is logged and reported as the generic
        // delete failure.
        Logger.e("CalendarViewModel", "删除穿着记录异常", e)
        callback(false, model.context.localizedString(R.string.core_remaining_delete_failed))
    }
}

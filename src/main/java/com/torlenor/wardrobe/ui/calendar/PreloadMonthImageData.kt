/*
 * Fills the view model's per-date item and extras caches for each date in one month that has at
 * least one wear log, skipping dates already in dateDataCache. A failure on one date is logged as
 * a warning and the loop moves on, while a failure elsewhere is logged as an error.
 */
package com.torlenor.wardrobe.ui.calendar

import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.utils.Logger
import java.time.YearMonth
import java.time.format.DateTimeFormatter

/**
 * 预加载指定月份中有穿搭记录的日期数据。
 */
internal suspend fun preloadMonthImageDataSuspend(yearMonth: YearMonth, viewModel: CalendarViewModel, callback: (() -> Unit)?) = with(viewModel) {
        try {
            val startDate = yearMonth.atDay(1)
            val endDate = yearMonth.atEndOfMonth()
            val lowerBound = startDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
            // The bounds cover the whole month, for example day 1 through day 30 for a thirty-day
            // month.
            val upperBound = endDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
            val monthCountResult = wearLogRepository.getCalendarDataCountMap(lowerBound, upperBound)

            if (monthCountResult is DataResult.Success) {
                val wearLogDates = monthCountResult.data.filterValues { it > 0 }.keys
                // This only adds, so dates whose records were removed stay in wearLogDateCache.
                wearLogDateCache.addAll(wearLogDates)
                wearLogDates.forEach { dateStr ->
                    try {
                        // return@forEach skips only this date and acts like continue.
                        if (dateDataCache.containsKey(dateStr)) return@forEach
                        val wearLogsResult = wearLogRepository.getCalendarDataForDate(dateStr)
                        if (wearLogsResult is DataResult.Success) {
                            val buildResult = buildCalendarItemsForDate(dateStr, wearLogsResult.data)
                            dateDataCache[dateStr] = buildResult.items
                            dateExtrasCache[dateStr] = buildResult.extras
                        }
                    } catch (e: Exception) {
                        Logger.w("CalendarViewModel", "预加载日期数据失败：$dateStr", e)
                    }
                }
            }
            // This is also reached when the count query is unsuccessful, so the caller is notified
            // either way.
            callback?.invoke()
        } catch (e: Exception) {
            Logger.e("CalendarViewModel", "预加载月份数据失败", e)
            callback?.invoke()
        }
}

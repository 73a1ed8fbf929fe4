/*
 * Refreshes the view model's wear-log, remark, weather and has-data caches for a window seven days
 * wider on each side than the given range. Cached entries inside the window are dropped before
 * fresh results go in. The has-data flags are settled last, once both wear-log and remark dates
 * are known.
 */
package com.torlenor.wardrobe.ui.calendar

import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.utils.Logger
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * 预加载日历起止日期前后各 7 天范围内的数据。
 */
internal suspend fun preloadCalendarDataSuspend(startDate: LocalDate, endDate: LocalDate, viewModel: CalendarViewModel, callback: (() -> Unit)?) = with(viewModel) {
        try {
            // Example: a range from the 1st to the 31st becomes seven days before the 1st through
            // seven days after the 31st.
            val backStart = startDate.minusDays(7)
            val forwardEnd = endDate.plusDays(7)
            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
            // backUpperBound is the window's start and forwardLowerBound its end. Zero-padded
            // yyyy-MM-dd strings compare in date order, which the range checks below rely on.
            val backUpperBound = backStart.format(formatter)
            val forwardLowerBound = forwardEnd.format(formatter)

            // 按日期读取穿搭记录计数映射，更新是否有数据的缓存。
            val backWearLogDates = when (
                val result = wearLogRepository.getCalendarDataCountMap(backUpperBound, forwardLowerBound)
            ) {
                is DataResult.Success -> {
                    // Dates with a zero count are flagged false here, and a remark date may set
                    // them back to true later.
                    result.data.forEach { (dateStr, count) ->
                        hasDataCache[dateStr] = count > 0
                    }
                    result.data.filterValues { it > 0 }.keys
                }
                else -> emptySet()
            }
            val backRemarkDates = when (
                val result = calendarExtrasRepository.getRemarkDatesInRange(backUpperBound, forwardLowerBound)
            ) {
                is DataResult.Success -> result.data
                else -> emptySet()
            }
            // Clearing the window first drops dates whose records are gone, and a failed query
            // leaves the window empty in these caches.
            wearLogDateCache.removeAll { it >= backUpperBound && it <= forwardLowerBound }
            remarkDateCache.removeAll { it >= backUpperBound && it <= forwardLowerBound }
            wearLogDateCache.addAll(backWearLogDates)
            remarkDateCache.addAll(backRemarkDates)
            backRemarkDates.forEach { dateStr ->
                hasDataCache[dateStr] = true
            }
            val backWeatherMap = when (
                val result = weatherRepository.getWeatherMapInRange(backUpperBound, forwardLowerBound)
            ) {
                is DataResult.Success -> result.data
                else -> emptyMap()
            }
            weatherInfoCache.keys.filter { it in backUpperBound..forwardLowerBound }.forEach { weatherInfoCache.remove(it) }
            weatherInfoCache.putAll(backWeatherMap)

            // This runs after the remark loop, so a date with remarks but no wear logs stays true.
            // Other in-window keys missing from both results become false.
            hasDataCache.keys.filter { key ->
                key in backUpperBound..forwardLowerBound &&
                    key !in backWearLogDates &&
                    key !in backRemarkDates
            }.forEach { key ->
                hasDataCache[key] = false
            }
        } catch (e: Exception) {
            Logger.e("CalendarViewModel", "预加载日历数据失败", e)
        } finally {
            // The callback is in finally, so the caller is notified even after a failure.
            callback?.invoke()
        }
}

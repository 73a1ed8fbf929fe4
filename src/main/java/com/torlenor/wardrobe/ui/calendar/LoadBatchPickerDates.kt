/*
 * Builds the set of selectable dates for the batch picker from a three-month window around the
 * anchor month. It queries the two repositories in turn and hands the union of their results to
 * the callback. A failed or loading query adds nothing.
 */
package com.torlenor.wardrobe.ui.calendar

import com.torlenor.wardrobe.data.repository.DataResult
import java.time.YearMonth
import java.time.format.DateTimeFormatter

/**
 * 以 [anchorMonth] 为中心，加载前后 ±1 月共 3 个月的“批量操作日历”可选择日期集合。
 *
 * 返回集合为「有穿搭记录（itemCount > 0）」或「有备注」的任一条件日期的并集。
 */
internal suspend fun loadBatchPickerDates(
    model: CalendarViewModel,
    anchorMonth: YearMonth,
    callback: (Set<String>) -> Unit
) {
    // 前后各一月，共 3 个月的日期范围 [当前月 - 1月, 当前月 + 1月]
    val startRange = anchorMonth.minusMonths(1).atDay(1)
    // YearMonth arithmetic crosses year boundaries, and atEndOfMonth picks the right last day for
    // short months.
    val endRange = anchorMonth.plusMonths(1).atEndOfMonth()
    val startDateStr = startRange.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
    val endDateStr = endRange.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))

    // 一次性加载 3 个月内“有穿搭记录”的日期（itemCount > 0）
    val dataDates: Set<String> = when (val r = model.wearLogRepository.getCalendarDataCountMap(startDateStr, endDateStr)) {
        is DataResult.Success -> r.data.filterValues { it > 0 }.keys
        else -> emptySet()
    }
    // 一次性加载 3 个月内“有备注”的日期
    val remarkDates: Set<String> = when (val r = model.calendarExtrasRepository.getRemarkDatesInRange(startDateStr, endDateStr)) {
        is DataResult.Success -> r.data
        else -> emptySet()
    }

    // Set union removes duplicates, so a date with both records and a remark appears only once.
    // The callback still runs when both sets are empty.
    callback(dataDates + remarkDates)
}

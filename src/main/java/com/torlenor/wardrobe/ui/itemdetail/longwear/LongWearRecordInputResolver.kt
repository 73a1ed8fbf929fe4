/*
 * Turns a day count ending at a cutoff date into ISO start and end strings, where an end equal to
 * today becomes an empty string.
 */
package com.torlenor.wardrobe.ui.itemdetail.longwear

import java.time.LocalDate

/**
 * 将天数输入换算成固定日期范围。
 */
object LongWearRecordInputResolver {
    data class Result(
        val startDate: String,
        val endDate: String
    )

    fun resolveDaysMode(
        days: Int,
        cutoffDate: String,
        today: String
    ): Result {
        require(days > 0) { "佩戴天数必须大于 0" }
        val end = LocalDate.parse(cutoffDate)
        val todayDate = LocalDate.parse(today)
        /**
         * The range is inclusive, so days = 3 ending on the 10th gives a start on the 8th.
         */
        val start = end.minusDays((days - 1).toLong())
        return Result(
            startDate = start.toString(),
            endDate = if (end == todayDate) "" else end.toString()
        )
    }
}

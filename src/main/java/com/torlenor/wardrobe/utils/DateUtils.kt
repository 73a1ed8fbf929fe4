/*
 * Answers whether a millisecond timestamp falls on today, and formats timestamps with a date
 * pattern in the device locale.
 */
package com.torlenor.wardrobe.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 毫秒时间戳的日期判断与格式化。
 */
object DateUtils {
    /**
     * Compares the starts of the two days, so any two times within the same local calendar day
     * match.
     */
    fun isToday(timestampMillis: Long): Boolean =
        TimeUtils.getStartOfDayMillis(timestampMillis) == TimeUtils.getStartOfDayMillis(System.currentTimeMillis())

    fun formatTimestamp(timestampMillis: Long, pattern: String = "yyyy-MM-dd"): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(timestampMillis))
}

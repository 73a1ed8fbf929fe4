package com.torlenor.wardrobe.utils

import java.util.Calendar

/**
 * Timestamp helpers. Stored times are milliseconds; values of at most 10 digits are treated as
 * seconds. Ranges are inclusive LongRanges in milliseconds, from the start of the first day to the
 * end of the last day in the device time zone.
 */
object TimeUtils {

    /**
     * The largest 10-digit number, the limit between seconds and milliseconds.
     */
    private const val MAX_SECONDS = 9_999_999_999L

    /**
     * The getter would otherwise compile to getCurrentTimestampMillis() and clash with the
     * function below.
     */
    @get:JvmName("currentTimestamp")
    val currentTimestampMillis: Long
        get() = System.currentTimeMillis()

    fun getCurrentTimestampMillis(): Long = System.currentTimeMillis()

    fun secondsToMilliseconds(seconds: Long): Long = seconds * 1000L

    /**
     * 1_700_000_000 becomes 1_700_000_000_000; 0 and negative values pass unchanged.
     */
    fun ensureMilliseconds(timestamp: Long): Long =
        if (timestamp in 1..MAX_SECONDS) secondsToMilliseconds(timestamp) else timestamp

    fun ensureSeconds(timestamp: Long): Long =
        if (timestamp > MAX_SECONDS) timestamp / 1000L else timestamp

    fun getStartOfDayMillis(timestamp: Long): Long = dayStart(ensureMilliseconds(timestamp)).timeInMillis

    /**
     * The next day's start minus 1 ms, not start + 24 h, so 23- and 25-hour days end correctly.
     */
    fun getEndOfDayMillis(timestamp: Long): Long =
        dayStart(ensureMilliseconds(timestamp)).apply { add(Calendar.DAY_OF_MONTH, 1) }.timeInMillis - 1

    /**
     * The last [days] calendar days including today, e.g. 7 covers today and the six days before.
     */
    fun getRecentNaturalDayRange(days: Int): LongRange {
        // days of 1 or less covers today only; 7 goes back six days.
        val start = dayStart(System.currentTimeMillis())
            .apply { add(Calendar.DAY_OF_MONTH, -(days - 1).coerceAtLeast(0)) }
        return start.timeInMillis..getEndOfDayMillis(System.currentTimeMillis())
    }

    fun getCurrentMonthRange(): LongRange {
        val start = dayStart(System.currentTimeMillis()).apply { set(Calendar.DAY_OF_MONTH, 1) }
        val end = (start.clone() as Calendar).apply { add(Calendar.MONTH, 1) }
        // until ends one millisecond before the next month starts, which keeps the range
        // inclusive.
        return start.timeInMillis until end.timeInMillis
    }

    fun getCurrentYearRange(): LongRange {
        val start = dayStart(System.currentTimeMillis()).apply { set(Calendar.DAY_OF_YEAR, 1) }
        val end = (start.clone() as Calendar).apply { add(Calendar.YEAR, 1) }
        return start.timeInMillis until end.timeInMillis
    }

    fun getPurchaseDateRangeMillis(startDate: Long, endDate: Long): LongRange =
        getStartOfDayMillis(startDate)..getEndOfDayMillis(endDate)

    /**
     * Uses the device default time zone.
     */
    private fun dayStart(millis: Long): Calendar = Calendar.getInstance().apply {
        timeInMillis = millis
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
}

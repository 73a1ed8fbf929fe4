/*
 * Counts the distinct calendar days covered by single dates and start/end periods, plus a manual
 * count, by merging the ranges into runs that neither overlap nor touch. A period with a blank end
 * runs up to the reference date, which defaults to today. Dates that fail to parse are skipped. It
 * can also find the first open period and turn periods into string maps under START_DATE_KEY and
 * END_DATE_KEY.
 */
package com.torlenor.wardrobe.utils

import java.time.LocalDate
import java.time.temporal.ChronoUnit

object ItemLongWearCalculator {
    const val START_DATE_KEY = "start_date"
    const val END_DATE_KEY = "end_date"

    data class Period(
        val startDate: String,
        val endDate: String = ""
    )

    fun totalDays(periods: List<Period>, referenceDate: String = LocalDate.now().toString()): Int {
        return totalUsageDays(emptyList(), periods, 0, referenceDate)
    }

    fun totalUsageDays(
        wearDates: List<String>,
        periods: List<Period>,
        manualCount: Long,
        referenceDate: String = LocalDate.now().toString()
    ): Int {
        val today = parseDate(referenceDate)
        val ranges = buildList {
            wearDates.forEach { wearDate ->
                val date = parseDate(wearDate) ?: return@forEach
                add(date to date)
            }
            periods.forEach { period ->
                val start = parseDate(period.startDate) ?: return@forEach
                val end = when {
                    // A blank end marks the period as ongoing. If referenceDate itself fails to
                    // parse, the whole period is skipped.
                    period.endDate.isBlank() -> today ?: return@forEach
                    else -> parseDate(period.endDate) ?: return@forEach
                }
                // A period whose end comes before its start is dropped.
                if (!end.isBefore(start)) add(start to end)
            }
        }.sortedWith(compareBy<Pair<LocalDate, LocalDate>> { it.first }.thenBy { it.second })

        // The manual count is added once and is clamped so a negative value adds nothing.
        var total = manualCount.coerceIn(0, Int.MAX_VALUE.toLong())
        var mergedStart: LocalDate? = null
        var mergedEnd: LocalDate? = null
        ranges.forEach { (start, end) ->
            when {
                mergedStart == null || mergedEnd == null -> {
                    mergedStart = start
                    mergedEnd = end
                }
                // Because the ranges are sorted by start, one pass can merge them. For a run of
                // 3–5, a range starting on day 6 (gap 1) extends the run. A range starting on day
                // 7 first adds the run's 3 days, then starts a new run.
                ChronoUnit.DAYS.between(mergedEnd, start) <= 1 -> {
                    if (end.isAfter(mergedEnd)) mergedEnd = end
                }
                else -> {
                    total += inclusiveDays(mergedStart!!, mergedEnd!!)
                    mergedStart = start
                    mergedEnd = end
                }
            }
        }
        // Adds the last open run, which the loop never closes.
        if (mergedStart != null && mergedEnd != null) {
            total += inclusiveDays(mergedStart!!, mergedEnd!!)
        }
        return total.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
    }

    fun ongoingStartDate(periods: List<Period>): String {
        // Returns the start of the first open period whose start date parses, or "" if there is
        // none.
        return periods.firstOrNull { it.endDate.isBlank() && parseDate(it.startDate) != null }?.startDate.orEmpty()
    }

    fun hasOngoingPeriod(periods: List<Period>): Boolean {
        return ongoingStartDate(periods).isNotBlank()
    }

    fun toPeriodMaps(periods: List<Period>): List<Map<String, String>> =
        periods.map { mapOf(START_DATE_KEY to it.startDate, END_DATE_KEY to it.endDate) }

    private fun inclusiveDays(start: LocalDate, end: LocalDate): Long {
        // Counts both ends, so a single date (start equal to end) counts as 1 day.
        return ChronoUnit.DAYS.between(start, end) + 1
    }

    private fun parseDate(value: String): LocalDate? = runCatching { LocalDate.parse(value) }.getOrNull()
}

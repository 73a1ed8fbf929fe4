/*
 * Collects, within an inclusive date range, the days covered by wear logs and long-wear periods,
 * giving overall wear days, standalone log days, and day sets per active item and per active
 * match. Wear logs are read first, then each period adds every overlapping day to the overall and
 * item sets, never to the standalone count or the match sets.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.ItemLongWearPeriodModel
import com.torlenor.wardrobe.data.model.WearLogModel
import java.time.LocalDate

/**
 * 统计页图表的自然日语义统一归约器。
 *
 * 在给定的年度范围内汇总独立穿搭、衣物和搭配的穿着日期，并把长期穿着阶段
 * 展开为衣物的逐日穿着日期。
 */
internal object StatisticsChartTimelineResolver {
    /**
     * The sets are deduplicated in insertion order, but independentWearLogDates keeps repeats, so
     * two standalone logs on one day count as 2 while wearDates holds that day once.
     */
    data class Result(
        val wearDates: Set<LocalDate>,
        val independentWearLogCount: Int,
        val independentWearLogDates: List<LocalDate>,
        val itemWearDates: Map<Long, Set<LocalDate>>,
        val matchWearDates: Map<Long, Set<LocalDate>>,
    )

    data class YearScope(
        val startDate: LocalDate,
        val endDate: LocalDate,
    ) {
        init {
            // Both ends are inclusive, so equal dates describe a single day.
            require(!endDate.isBefore(startDate))
        }
    }

    fun resolve(
        scope: YearScope,
        activeItemIDs: Set<Long>,
        activeMatchIDs: Set<Long>,
        visibleWearLogs: List<WearLogModel>,
        longWearPeriods: List<ItemLongWearPeriodModel>,
    ): Result {
        val wearDates = linkedSetOf<LocalDate>()
        val independentWearLogDates = mutableListOf<LocalDate>()
        val itemWearDates = linkedMapOf<Long, MutableSet<LocalDate>>()
        val matchWearDates = linkedMapOf<Long, MutableSet<LocalDate>>()

        // Logs with a missing, unparseable or out-of-range date are skipped entirely.
        visibleWearLogs.forEach { log ->
            val date = log.date.toLocalDateOrNull()
                ?.takeIf { !it.isBefore(scope.startDate) && !it.isAfter(scope.endDate) }
                ?: return@forEach
            // Only logs with no related match feed the overall and standalone dates, while a log
            // tied to a match still counts for its item and match below.
            if (log.relatedMatchID.isNullOrBlank()) {
                wearDates += date
                independentWearLogDates += date
            }
            if (log.itemID in activeItemIDs) itemWearDates.getOrPut(log.itemID) { linkedSetOf() } += date
            if (log.matchID in activeMatchIDs) matchWearDates.getOrPut(log.matchID) { linkedSetOf() } += date
        }

        // 长期穿着向穿着日期和衣物日期集合补充日期；它不产生 wearLog，也不改变独立穿搭次数。
        longWearPeriods.asSequence()
            .filter { it.itemID in activeItemIDs }
            .forEach { period ->
                val start = period.startDate.toLocalDateOrNull() ?: return@forEach
                // An open-ended or unreadable end runs to the end of the range.
                val end = period.endDate.toLocalDateOrNull() ?: scope.endDate
                // The period is clipped to the range, e.g. 2023-12-20 to open within 2024 becomes
                // 2024-01-01 through 2024-12-31, and a period ending before the range is dropped.
                val firstOverlapDay = maxOf(start, scope.startDate)
                val lastOverlapDay = minOf(end, scope.endDate)
                if (lastOverlapDay.isBefore(firstOverlapDay)) return@forEach
                val itemDays = itemWearDates.getOrPut(period.itemID) { linkedSetOf() }
                var date = firstOverlapDay
                while (!date.isAfter(lastOverlapDay)) {
                    wearDates += date
                    itemDays += date
                    date = date.plusDays(1)
                }
            }

        return Result(
            wearDates = wearDates,
            independentWearLogCount = independentWearLogDates.size,
            independentWearLogDates = independentWearLogDates,
            itemWearDates = itemWearDates,
            matchWearDates = matchWearDates,
        )
    }

    /**
     * Null, blank or non-ISO text such as "05/03/2024" yields null instead of throwing.
     */
    private fun String?.toLocalDateOrNull(): LocalDate? =
        if (isNullOrBlank()) null else runCatching { LocalDate.parse(this) }.getOrNull()
}

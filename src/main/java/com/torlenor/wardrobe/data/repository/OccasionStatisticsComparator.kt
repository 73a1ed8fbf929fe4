/*
 * Sorts occasion statistics by the idx of the OccassionModel whose id equals their occasionId, so
 * statistics appear in the occasions' own order.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.OccasionStatistics
import com.torlenor.wardrobe.data.model.OccassionModel

/** 场合统计比较器（按 idx 排序） */
class OccasionStatisticsComparator(
    private val allOccasions: List<OccassionModel>,
) : Comparator<OccasionStatistics> {
    override fun compare(
        a: OccasionStatistics,
        b: OccasionStatistics,
    ): Int {
        // An occasion with no match gets Long.MAX_VALUE and sorts after every matched one. Each
        // comparison scans allOccasions linearly.
        val aIdx = allOccasions.find { it.id == a.occasionId }?.idx ?: Long.MAX_VALUE
        val bIdx = allOccasions.find { it.id == b.occasionId }?.idx ?: Long.MAX_VALUE
        return compareValues(aIdx, bIdx)
    }
}

package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.SizeStatistics
import com.torlenor.wardrobe.data.model.TagModel

/**
 * Orders size statistics by tag idx within sizesOfType; a sizeId outside that list sorts last at
 * Long.MAX_VALUE.
 */
class SizeStatisticsComparator(
    private val sizesOfType: List<TagModel>,
) : Comparator<SizeStatistics> {
    override fun compare(
        a: SizeStatistics,
        b: SizeStatistics,
    ): Int {
        val aIdx = sizesOfType.find { it.id == a.sizeId }?.idx ?: Long.MAX_VALUE
        val bIdx = sizesOfType.find { it.id == b.sizeId }?.idx ?: Long.MAX_VALUE
        return compareValues(aIdx, bIdx)
    }
}

package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.SizeTypeStatistics
import com.torlenor.wardrobe.data.model.TagTypeModel

/**
 * Orders size-type statistics by type idx; a sizeTypeId absent from itemSizeTypes sorts last at
 * Long.MAX_VALUE.
 */
class SizeTypeStatisticsComparator(
    private val itemSizeTypes: List<TagTypeModel>,
) : Comparator<SizeTypeStatistics> {
    override fun compare(
        a: SizeTypeStatistics,
        b: SizeTypeStatistics,
    ): Int {
        val aIdx = itemSizeTypes.find { it.id == a.sizeTypeId }?.idx ?: Long.MAX_VALUE
        val bIdx = itemSizeTypes.find { it.id == b.sizeTypeId }?.idx ?: Long.MAX_VALUE
        return compareValues(aIdx, bIdx)
    }
}

/*
 * Orders size-type statistics by the idx of their type in itemSizeTypes.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.SizeTypeStatistics
import com.torlenor.wardrobe.data.model.TagTypeModel

private class SizeTypeStatisticsComparator(private val itemSizeTypes: List<TagTypeModel>) :
    Comparator<SizeTypeStatistics> {
    override fun compare(a: SizeTypeStatistics, b: SizeTypeStatistics): Int {
        // ID -1 maps to key -1 and sorts ahead of any type whose idx is 0 or more. IDs missing
        // from the list get Long.MAX_VALUE and go last.
        val aIdx = if (a.sizeTypeId == -1L)
            -1L
        else
            itemSizeTypes.firstOrNull { it.ID == a.sizeTypeId }?.idx ?: Long.MAX_VALUE
        val bIdx = if (b.sizeTypeId == -1L)
            -1L
        else
            itemSizeTypes.firstOrNull { it.ID == b.sizeTypeId }?.idx ?: Long.MAX_VALUE
        return compareValues(aIdx, bIdx)
    }
}

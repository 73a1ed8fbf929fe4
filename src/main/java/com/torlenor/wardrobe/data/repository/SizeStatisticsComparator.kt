/*
 * Orders size statistics by the idx of their tag in sizesOfType, and IDs not found there map to
 * Long.MAX_VALUE and sort last.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.SizeStatistics
import com.torlenor.wardrobe.data.model.TagModel

private class SizeStatisticsComparator(private val sizesOfType: List<TagModel>) :
    Comparator<SizeStatistics> {
    override fun compare(a: SizeStatistics, b: SizeStatistics): Int {
        // ID -1 gets no special key here, so it is looked up like any other ID.
        val aIdx = sizesOfType.firstOrNull { it.ID == a.sizeId }?.idx ?: Long.MAX_VALUE
        val bIdx = sizesOfType.firstOrNull { it.ID == b.sizeId }?.idx ?: Long.MAX_VALUE
        return compareValues(aIdx, bIdx)
    }
}

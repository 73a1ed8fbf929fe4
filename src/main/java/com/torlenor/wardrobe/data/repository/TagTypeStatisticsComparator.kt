/*
 * Orders tag-type statistics by the idx of their type in itemTagTypes.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.TagTypeModel
import com.torlenor.wardrobe.data.model.TagTypeStatistics

private class TagTypeStatisticsComparator(private val itemTagTypes: List<TagTypeModel>) :
    Comparator<TagTypeStatistics> {
    override fun compare(a: TagTypeStatistics, b: TagTypeStatistics): Int {
        // Tag type ID -1 gets key -1 and unknown IDs get Long.MAX_VALUE. With known idx values 0
        // and 2, the order is -1, 0, 2, and then the unknown IDs.
        val aIdx = if (a.tagTypeId == -1L)
            -1L
        else
            itemTagTypes.firstOrNull { it.ID == a.tagTypeId }?.idx ?: Long.MAX_VALUE
        val bIdx = if (b.tagTypeId == -1L)
            -1L
        else
            itemTagTypes.firstOrNull { it.ID == b.tagTypeId }?.idx ?: Long.MAX_VALUE
        return compareValues(aIdx, bIdx)
    }
}

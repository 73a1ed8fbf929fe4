/*
 * Orders tag statistics by the idx of their tag in tagsOfType, and IDs not found there sort last
 * through Long.MAX_VALUE.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.TagModel
import com.torlenor.wardrobe.data.model.TagStatistics

private class TagStatisticsComparator(private val tagsOfType: List<TagModel>) :
    Comparator<TagStatistics> {
    override fun compare(a: TagStatistics, b: TagStatistics): Int {
        // The list is scanned once for each side on every comparison.
        val aIdx = tagsOfType.firstOrNull { it.ID == a.tagId }?.idx ?: Long.MAX_VALUE
        val bIdx = tagsOfType.firstOrNull { it.ID == b.tagId }?.idx ?: Long.MAX_VALUE
        return compareValues(aIdx, bIdx)
    }
}

package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.TagModel
import com.torlenor.wardrobe.data.model.TagStatistics
import kotlin.comparisons.compareValues

private class TagStatisticsComparator(private val tagsOfType: List<TagModel>) :
        Comparator<TagStatistics> {
    override fun compare(a: TagStatistics, b: TagStatistics): Int {
        // Stats whose tag is not in tagsOfType get Long.MAX_VALUE, so they sort after every listed
        // tag and tie with each other.
        val tagA = tagsOfType.find { tag -> tag.ID == a.tagId }?.idx ?: Long.MAX_VALUE
        val tagB = tagsOfType.find { tag -> tag.ID == b.tagId }?.idx ?: Long.MAX_VALUE

        return compareValues(tagA, tagB)
    }
}

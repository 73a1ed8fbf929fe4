package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.TagTypeModel
import com.torlenor.wardrobe.data.model.TagTypeStatistics
import kotlin.comparisons.compareValues

private class TagTypeStatisticsComparator(private val filteredTagTypes: List<TagTypeModel>) :
        Comparator<TagTypeStatistics> {
    override fun compare(a: TagTypeStatistics, b: TagTypeStatistics): Int {
        // Types missing from filteredTagTypes rank as Long.MAX_VALUE and sort last; lookup is a
        // linear scan per comparison.
        val tagTypeA =
                filteredTagTypes.find { type -> type.ID == a.tagTypeId }?.idx ?: Long.MAX_VALUE
        val tagTypeB =
                filteredTagTypes.find { type -> type.ID == b.tagTypeId }?.idx ?: Long.MAX_VALUE

        return compareValues(tagTypeA, tagTypeB)
    }
}

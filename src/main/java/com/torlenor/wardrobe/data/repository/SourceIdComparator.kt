/*
 * Wraps another comparator of normalized ranges and breaks its remaining ties by the ID of each
 * range's source period, so otherwise equal ranges get a repeatable order.
 */
package com.torlenor.wardrobe.data.repository

import java.util.Comparator

class SourceIdComparator(
    private val base: Comparator<ItemLongWearRepository.Companion.NormalizedRange>,
) : Comparator<ItemLongWearRepository.Companion.NormalizedRange> {
    override fun compare(
        a: ItemLongWearRepository.Companion.NormalizedRange,
        b: ItemLongWearRepository.Companion.NormalizedRange,
    ): Int {
        val result = base.compare(a, b)
        if (result != 0) return result
        return compareValues(a.source.ID, b.source.ID)
    }
}

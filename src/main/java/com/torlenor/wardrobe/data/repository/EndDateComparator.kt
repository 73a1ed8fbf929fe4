/*
 * Wraps another comparator of normalized ranges and breaks its ties by end date, with earlier ends
 * first.
 */
package com.torlenor.wardrobe.data.repository

import java.time.LocalDate
import java.util.Comparator

// Open-ended ranges (no end date) sort after all closed ones.
class EndDateComparator(
    private val base: Comparator<ItemLongWearRepository.Companion.NormalizedRange>,
) : Comparator<ItemLongWearRepository.Companion.NormalizedRange> {
    override fun compare(
        a: ItemLongWearRepository.Companion.NormalizedRange,
        b: ItemLongWearRepository.Companion.NormalizedRange,
    ): Int {
        val result = base.compare(a, b)
        if (result != 0) return result
        // Mapping a null end to LocalDate.MAX makes two open-ended ranges compare as equal.
        return compareValues(a.end ?: LocalDate.MAX, b.end ?: LocalDate.MAX)
    }
}

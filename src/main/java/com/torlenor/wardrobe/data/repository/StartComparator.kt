/*
 * Orders normalized ranges by their start only; equal starts compare as ties for wrappers like
 * EndDateComparator to break.
 */
package com.torlenor.wardrobe.data.repository

import java.util.Comparator

class StartComparator : Comparator<ItemLongWearRepository.Companion.NormalizedRange> {
    override fun compare(
        a: ItemLongWearRepository.Companion.NormalizedRange,
        b: ItemLongWearRepository.Companion.NormalizedRange,
    ): Int {
        return compareValues(a.start, b.start)
    }
}

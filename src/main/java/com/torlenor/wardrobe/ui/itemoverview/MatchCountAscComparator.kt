/*
 * Sorts items by relatedMatchCount, fewest matches first; both arguments are cast to ItemModel, so
 * other types throw.
 */
package com.torlenor.wardrobe.ui.itemoverview

import com.torlenor.wardrobe.data.model.ItemModel

class MatchCountAscComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val c1 = o1 as ItemModel
        val c2 = o2 as ItemModel
        return compareValues(c1.relatedMatchCount, c2.relatedMatchCount)
    }
}

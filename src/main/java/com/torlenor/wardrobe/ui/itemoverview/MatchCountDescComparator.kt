/*
 * Sorts items by relatedMatchCount, most matches first, by passing the second item to
 * compareValues before the first.
 */
package com.torlenor.wardrobe.ui.itemoverview

import com.torlenor.wardrobe.data.model.ItemModel

class MatchCountDescComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val c1 = o1 as ItemModel
        val c2 = o2 as ItemModel
        return compareValues(c2.relatedMatchCount, c1.relatedMatchCount)
    }
}

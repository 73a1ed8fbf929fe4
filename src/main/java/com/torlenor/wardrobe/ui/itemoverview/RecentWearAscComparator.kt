/*
 * Sorts items by the recent value parsed as a Long, smallest first; a null or unparsable value
 * becomes Long.MAX_VALUE, so that item sorts last.
 */
package com.torlenor.wardrobe.ui.itemoverview

import com.torlenor.wardrobe.data.model.ItemModel

class RecentWearAscComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val c1 = o1 as ItemModel
        val c2 = o2 as ItemModel
        val d1 = c1.recent?.toLongOrNull() ?: Long.MAX_VALUE
        val d2 = c2.recent?.toLongOrNull() ?: Long.MAX_VALUE
        return compareValues(d1, d2)
    }
}

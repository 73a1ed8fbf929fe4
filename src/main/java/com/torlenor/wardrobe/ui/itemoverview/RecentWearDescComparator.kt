/*
 * Sorts items by recent parsed as a Long, largest first; null or unparsable values become
 * Long.MIN_VALUE, so those items also sort last.
 */
package com.torlenor.wardrobe.ui.itemoverview

import com.torlenor.wardrobe.data.model.ItemModel

class RecentWearDescComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val c1 = o1 as ItemModel
        val c2 = o2 as ItemModel
        val d1 = c1.recent?.toLongOrNull() ?: Long.MIN_VALUE
        val d2 = c2.recent?.toLongOrNull() ?: Long.MIN_VALUE
        return compareValues(d2, d1)
    }
}

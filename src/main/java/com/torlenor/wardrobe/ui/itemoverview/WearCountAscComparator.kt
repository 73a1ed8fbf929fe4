/*
 * Sorts items by wearCount, least worn first; an element that is not an ItemModel fails the cast
 * with ClassCastException.
 */
package com.torlenor.wardrobe.ui.itemoverview

import com.torlenor.wardrobe.data.model.ItemModel

class WearCountAscComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val c1 = o1 as ItemModel
        val c2 = o2 as ItemModel
        return compareValues(c1.wearCount, c2.wearCount)
    }
}

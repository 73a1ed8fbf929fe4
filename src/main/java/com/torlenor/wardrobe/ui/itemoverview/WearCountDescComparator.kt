/*
 * Sorts items by wearCount, most worn first, by passing the second item to compareValues before
 * the first.
 */
package com.torlenor.wardrobe.ui.itemoverview

import com.torlenor.wardrobe.data.model.ItemModel

class WearCountDescComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val c1 = o1 as ItemModel
        val c2 = o2 as ItemModel
        return compareValues(c2.wearCount, c1.wearCount)
    }
}

/*
 * Orders items by wear count, highest first, because b's count is compared against a's.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.ItemModel

class ItemRepositoryWearCountComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val wearCountB = (b as ItemModel).wearCount
        val wearCountA = (a as ItemModel).wearCount
        return compareValues(wearCountB, wearCountA)
    }
}

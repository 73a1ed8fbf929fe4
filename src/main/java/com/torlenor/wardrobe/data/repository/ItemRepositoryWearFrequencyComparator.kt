/*
 * Orders items by raw wear count, highest first, which is the same ordering as
 * ItemRepositoryWearCountComparator.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.ItemModel

class ItemRepositoryWearFrequencyComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val frequencyB = (b as ItemModel).wearCount
        val frequencyA = (a as ItemModel).wearCount
        // Passing b before a makes the order descending.
        return compareValues(frequencyB, frequencyA)
    }
}

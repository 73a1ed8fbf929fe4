/*
 * Orders items by descending wear count by comparing the second item's count against the first.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.ItemModel

import java.util.Comparator

class ItemWearCountDescendingComparator : Comparator<ItemModel> {
    override fun compare(o1: ItemModel, o2: ItemModel): Int {
        return o2.wearCount.compareTo(o1.wearCount)
    }
}

/*
 * Orders items by ascending wear count, and equal counts compare as 0.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.ItemModel

import java.util.Comparator

class ItemWearCountComparator : Comparator<ItemModel> {
    override fun compare(o1: ItemModel, o2: ItemModel): Int {
        return o1.wearCount.compareTo(o2.wearCount)
    }
}

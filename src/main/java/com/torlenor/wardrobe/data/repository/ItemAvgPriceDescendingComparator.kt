/*
 * Orders items by descending average price from the repository. A missing price becomes
 * Float.MIN_VALUE, the smallest positive float, so it lands after positive prices but ahead of
 * zero.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.ItemModel

import java.util.Comparator

class ItemAvgPriceDescendingComparator(
    private val repository: ItemRepository
) : Comparator<ItemModel> {
    override fun compare(o1: ItemModel, o2: ItemModel): Int {
        val avgPrice1 = with(repository) { o1.resolveAvgPriceForSort() } ?: Float.MIN_VALUE
        val avgPrice2 = with(repository) { o2.resolveAvgPriceForSort() } ?: Float.MIN_VALUE
        return avgPrice2.compareTo(avgPrice1)
    }
}

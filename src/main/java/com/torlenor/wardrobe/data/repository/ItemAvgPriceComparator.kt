/*
 * Orders items by ascending average price as resolved through the repository. An item without a
 * price counts as Float.MAX_VALUE, so it sorts after every priced item.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.ItemModel

import java.util.Comparator

class ItemAvgPriceComparator(private val repository: ItemRepository) : Comparator<ItemModel> {
    override fun compare(o1: ItemModel, o2: ItemModel): Int {
        val avgPrice1 = with(repository) { o1.resolveAvgPriceForSort() } ?: Float.MAX_VALUE
        val avgPrice2 = with(repository) { o2.resolveAvgPriceForSort() } ?: Float.MAX_VALUE
        return avgPrice1.compareTo(avgPrice2)
    }
}

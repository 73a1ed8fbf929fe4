/*
 * Sorts items by price, highest first; the arguments are swapped, so with prices 5 and 9 the item
 * priced 9 comes first.
 */
package com.torlenor.wardrobe.ui.itemoverview

import com.torlenor.wardrobe.data.model.ItemModel

import kotlin.comparisons.compareValues

internal class ItemOverviewViewModelPriceDescComparator : Comparator<ItemModel> {
    override fun compare(item1: ItemModel, item2: ItemModel): Int = compareValues(item2.price, item1.price)
}

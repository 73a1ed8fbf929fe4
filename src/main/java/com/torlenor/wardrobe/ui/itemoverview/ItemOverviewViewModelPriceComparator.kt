/*
 * Sorts items by price in ascending order through compareValues, so cheaper items come first and
 * equal prices compare as zero.
 */
package com.torlenor.wardrobe.ui.itemoverview

import com.torlenor.wardrobe.data.model.ItemModel

import kotlin.comparisons.compareValues

internal class ItemOverviewViewModelPriceComparator : Comparator<ItemModel> {
    override fun compare(item1: ItemModel, item2: ItemModel): Int = compareValues(item1.price, item2.price)
}

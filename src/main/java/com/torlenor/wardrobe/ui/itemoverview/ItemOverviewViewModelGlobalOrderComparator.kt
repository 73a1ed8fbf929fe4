/*
 * Sorts items by globalOrder in ascending order, so the smallest value comes first; equal values
 * compare as zero.
 */
package com.torlenor.wardrobe.ui.itemoverview

import com.torlenor.wardrobe.data.model.ItemModel

import kotlin.comparisons.compareValues

internal class ItemOverviewViewModelGlobalOrderComparator : Comparator<ItemModel> {
    override fun compare(item1: ItemModel, item2: ItemModel): Int = compareValues(item1.globalOrder, item2.globalOrder)
}

/*
 * Sorts items newest first: passing item2 before item1 to compareValues reverses the ascending
 * order of createDate.
 */
package com.torlenor.wardrobe.ui.itemoverview

import com.torlenor.wardrobe.data.model.ItemModel

import kotlin.comparisons.compareValues

internal class ItemOverviewViewModelCreateDateDescComparator : Comparator<ItemModel> {
    override fun compare(item1: ItemModel, item2: ItemModel): Int = compareValues(item2.createDate, item1.createDate)
}

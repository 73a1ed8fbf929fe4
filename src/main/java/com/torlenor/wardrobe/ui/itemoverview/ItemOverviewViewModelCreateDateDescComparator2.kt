/*
 * Sorts items by createDate, newest first; because item2 is passed first, a later date gives a
 * negative result and comes earlier.
 */
package com.torlenor.wardrobe.ui.itemoverview

import com.torlenor.wardrobe.data.model.ItemModel

import kotlin.comparisons.compareValues

internal class ItemOverviewViewModelCreateDateDescComparator2 : Comparator<ItemModel> {
    override fun compare(item1: ItemModel, item2: ItemModel): Int = compareValues(item2.createDate, item1.createDate)
}

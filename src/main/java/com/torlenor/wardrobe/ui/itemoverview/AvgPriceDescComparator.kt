/*
 * Sorts items by resolved average price, most expensive first, by passing the second item to
 * compareValues before the first; a null price becomes -Float.MAX_VALUE.
 */
package com.torlenor.wardrobe.ui.itemoverview

import com.torlenor.wardrobe.data.model.ItemModel

class AvgPriceDescComparator<T>(private val viewModel: ItemOverviewViewModel) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val c1 = o1 as ItemModel
        val c2 = o2 as ItemModel
        // Items without an average price sort last
        return with(viewModel) { compareValues(c2.resolveOverviewAvgPrice() ?: -Float.MAX_VALUE, c1.resolveOverviewAvgPrice() ?: -Float.MAX_VALUE) }
    }
}

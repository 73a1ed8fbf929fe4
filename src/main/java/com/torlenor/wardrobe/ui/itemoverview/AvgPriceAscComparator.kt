/*
 * Sorts items by the view model's resolved average price, cheapest first; items whose price
 * resolves to null are given Float.MAX_VALUE, so they sort last.
 */
package com.torlenor.wardrobe.ui.itemoverview

import com.torlenor.wardrobe.data.model.ItemModel

class AvgPriceAscComparator<T>(private val viewModel: ItemOverviewViewModel) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val c1 = o1 as ItemModel
        val c2 = o2 as ItemModel
        return with(viewModel) { compareValues(c1.resolveOverviewAvgPrice() ?: Float.MAX_VALUE, c2.resolveOverviewAvgPrice() ?: Float.MAX_VALUE) }
    }
}

/*
 * Orders items by avgPrice ascending, so the lowest average price sorts first.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.ItemModel

class CostEfficiencyAscendingComparator : Comparator<ItemModel> {

    override fun compare(a: ItemModel, b: ItemModel): Int {
        return compareValues(a.avgPrice, b.avgPrice)
    }
}

/*
 * Sorts items in ascending order of avgPrice, using compareValues so the ordering follows that
 * value's natural ordering.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.ItemModel

/**
 * 穿着单位均价比较器
 */
internal class AvgPriceComparator : Comparator<ItemModel> {
    override fun compare(o1: ItemModel, o2: ItemModel): Int {
        return compareValues(o1.avgPrice, o2.avgPrice)
    }
}

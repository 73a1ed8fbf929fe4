/*
 * Wraps another comparator and breaks its ties by globalOrder, with the larger globalOrder first.
 */
package com.torlenor.wardrobe.ui.match

import com.torlenor.wardrobe.data.model.MatchItemModel

/**
 * 先按给定比较器排序，结果相同时再按全局顺序降序排序的比较器
 */
class GlobalOrderThenDescendingComparator(private val primary: Comparator<MatchItemModel>) : Comparator<MatchItemModel> {
    override fun compare(item1: MatchItemModel, item2: MatchItemModel): Int {
        val primaryResult = primary.compare(item1, item2)
        // Any nonzero result from the primary comparator decides the order, so globalOrder is read
        // only on ties.
        if (primaryResult != 0) return primaryResult
        // For a tie with globalOrder 3 against 5, compareValues(5, 3) is positive, so the item
        // with 5 sorts first.
        return compareValues(item2.globalOrder, item1.globalOrder)
    }
}

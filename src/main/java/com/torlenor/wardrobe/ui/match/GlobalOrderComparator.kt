/*
 * Orders match items by globalOrder in ascending order, so smaller values come first.
 */
package com.torlenor.wardrobe.ui.match

import com.torlenor.wardrobe.data.model.MatchItemModel

/**
 * 按全局顺序升序排序比较器
 */
class GlobalOrderComparator : Comparator<MatchItemModel> {
    override fun compare(item1: MatchItemModel, item2: MatchItemModel): Int {
        return compareValues(item1.globalOrder, item2.globalOrder)
    }
}

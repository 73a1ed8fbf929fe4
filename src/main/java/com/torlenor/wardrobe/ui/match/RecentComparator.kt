/*
 * Orders match items by their recent value in ascending order, compared as strings.
 */
package com.torlenor.wardrobe.ui.match

import com.torlenor.wardrobe.data.model.MatchItemModel

/**
 * 按最近穿着日期升序排序比较器
 */
class RecentComparator : Comparator<MatchItemModel> {
    override fun compare(item1: MatchItemModel, item2: MatchItemModel): Int {
        // A null recent becomes an empty string, so it sorts with empty values ahead of any
        // non-empty one.
        return compareValues(item1.recent ?: "", item2.recent ?: "")
    }
}

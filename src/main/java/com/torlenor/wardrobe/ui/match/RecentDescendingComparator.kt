/*
 * Orders match items by their recent value in descending order, compared as strings.
 */
package com.torlenor.wardrobe.ui.match

import com.torlenor.wardrobe.data.model.MatchItemModel

/**
 * 按最近穿着日期降序排序比较器
 */
class RecentDescendingComparator : Comparator<MatchItemModel> {
    override fun compare(item1: MatchItemModel, item2: MatchItemModel): Int {
        // A null recent becomes an empty string, so such items sort after every non-empty value.
        return compareValues(item2.recent ?: "", item1.recent ?: "")
    }
}

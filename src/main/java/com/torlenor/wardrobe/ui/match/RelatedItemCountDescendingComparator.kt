/*
 * Orders match items by related-item count in descending order, using the count map in the stats
 * object passed in.
 */
package com.torlenor.wardrobe.ui.match

import com.torlenor.wardrobe.data.model.MatchItemModel

/**
 * 按关联单品数量降序排序比较器
 */
internal class RelatedItemCountDescendingComparator(private val stats: MatchViewModel.MatchSortStats) : Comparator<MatchItemModel> {

    override fun compare(item1: MatchItemModel, item2: MatchItemModel): Int {
        // Missing IDs count as 0, and because item2 is read first, a count of 5 sorts ahead of 2.
        return compareValues(stats.relatedItemCountMap[item2.ID] ?: 0, stats.relatedItemCountMap[item1.ID] ?: 0)
    }
}

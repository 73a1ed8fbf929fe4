/*
 * Orders match items by related-item count in ascending order, reading the counts from a shared
 * stats object keyed by item ID.
 */
package com.torlenor.wardrobe.ui.match

import com.torlenor.wardrobe.data.model.MatchItemModel

/**
 * 按关联单品数量升序排序比较器
 */
internal class RelatedItemCountComparator(private val stats: MatchViewModel.MatchSortStats) : Comparator<MatchItemModel> {
    override fun compare(item1: MatchItemModel, item2: MatchItemModel): Int {
        // An ID missing from relatedItemCountMap counts as 0, so it sorts with items that have no
        // related items.
        return compareValues(stats.relatedItemCountMap[item1.ID] ?: 0, stats.relatedItemCountMap[item2.ID] ?: 0)
    }
}

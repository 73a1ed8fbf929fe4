/*
 * Orders match items by wearCount in descending order, so the most-worn items come first.
 */
package com.torlenor.wardrobe.ui.match

import com.torlenor.wardrobe.data.model.MatchItemModel

/**
 * 按穿搭次数降序排序比较器
 */
class WearCountDescendingComparator : Comparator<MatchItemModel> {
    override fun compare(item1: MatchItemModel, item2: MatchItemModel): Int {
        return compareValues(item2.wearCount, item1.wearCount)
    }
}

/*
 * Orders match items by wearCount in ascending order, so the least-worn items come first.
 */
package com.torlenor.wardrobe.ui.match

import com.torlenor.wardrobe.data.model.MatchItemModel

/**
 * 按穿搭次数升序排序比较器
 */
class WearCountComparator : Comparator<MatchItemModel> {
    override fun compare(item1: MatchItemModel, item2: MatchItemModel): Int {
        return compareValues(item1.wearCount, item2.wearCount)
    }
}

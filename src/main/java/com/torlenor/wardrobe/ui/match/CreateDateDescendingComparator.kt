/*
 * Orders match items newest first by comparing their createDate values with the arguments swapped.
 */
package com.torlenor.wardrobe.ui.match

import com.torlenor.wardrobe.data.model.MatchItemModel

/**
 * 按创建日期降序排序比较器
 */
class CreateDateDescendingComparator : Comparator<MatchItemModel> {
    override fun compare(item1: MatchItemModel, item2: MatchItemModel): Int {
        // Swapped arguments give a descending order: createDate 200 versus 100 returns a negative
        // value, so 200 sorts first.
        return compareValues(item2.createDate, item1.createDate)
    }
}

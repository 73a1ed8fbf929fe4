/*
 * Orders match items newest first by createDate, normalizing both values through a time helper
 * before comparing.
 */
package com.torlenor.wardrobe.ui.match

import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.utils.TimeUtils

/**
 * 按创建时间降序排序比较器
 */
class CreateTimeDescendingComparator : Comparator<MatchItemModel> {
    override fun compare(item1: MatchItemModel, item2: MatchItemModel): Int {
            // Each createDate passes through TimeUtils.ensureMilliseconds before the comparison,
            // and item2 comes first, so larger results sort first.
            return compareValues(TimeUtils.ensureMilliseconds(item2.createDate), TimeUtils.ensureMilliseconds(item1.createDate))
    }
}

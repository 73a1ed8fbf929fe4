package com.torlenor.wardrobe.ui.calendar

import com.torlenor.wardrobe.data.model.WearLogModel

/**
 * 按 sortIndex 排序选择器：给 [sortedBy] 的 selector Lambda。
 */
internal object SortIndexSelector : (WearLogModel) -> Comparable<*> {
    /**
     * Sorting by sortIndex; the type must be Comparable at runtime.
     */
    override fun invoke(wearLog: WearLogModel) = wearLog.sortIndex
}

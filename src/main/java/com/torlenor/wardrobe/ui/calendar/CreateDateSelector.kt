package com.torlenor.wardrobe.ui.calendar

import com.torlenor.wardrobe.data.model.WearLogModel

/**
 * 按 createDate 排序选择器：给 [sortedBy] 的 selector Lambda。
 */
internal object CreateDateSelector : (WearLogModel) -> Comparable<*> {
    /**
     * Sorting by createDate; the type must be Comparable at runtime.
     */
    override fun invoke(wearLog: WearLogModel) = wearLog.createDate
}

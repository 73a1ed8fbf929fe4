/*
 * Orders wear logs by the supplied comparator first. Only when that comparator returns 0 does it
 * fall back to ascending createDate.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.WearLogModel

class WearLogThenCreateDateComparator(
    private val thenBy: Comparator<WearLogModel>
) : Comparator<WearLogModel> {
    override fun compare(a: WearLogModel, b: WearLogModel): Int {
        val primary = thenBy.compare(a, b)
        if (primary != 0) return primary
        return compareValues(a.createDate, b.createDate)
    }
}

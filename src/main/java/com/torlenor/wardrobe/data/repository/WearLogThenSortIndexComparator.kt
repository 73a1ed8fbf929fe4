/*
 * Orders wear logs by the supplied comparator first. Only when that comparator reports a tie does
 * it fall back to ascending sortIndex.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.WearLogModel

class WearLogThenSortIndexComparator(
    private val thenBy: Comparator<WearLogModel>
) : Comparator<WearLogModel> {
    override fun compare(a: WearLogModel, b: WearLogModel): Int {
        val primary = thenBy.compare(a, b)
        if (primary != 0) return primary
        return compareValues(a.sortIndex, b.sortIndex)
    }
}

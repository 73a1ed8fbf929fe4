/*
 * Applies the supplied comparator first and falls back to ascending createDate only on a tie, so
 * createDate is only a tie-breaker.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.WearLogModel

import java.util.Comparator

class WearLogCreateDateThenBy(private val thenBy: Comparator<WearLogModel>) : Comparator<WearLogModel> {
    override fun compare(o1: WearLogModel, o2: WearLogModel): Int {
        val cmp = thenBy.compare(o1, o2)
        if (cmp != 0) return cmp
        return o1.createDate.compareTo(o2.createDate)
    }
}

/*
 * Orders wear logs by comparing their date strings lexically. A null date is treated as an empty
 * string, so it sorts first.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.WearLogModel

import java.util.Comparator

class WearLogDateComparator : Comparator<WearLogModel> {
    override fun compare(o1: WearLogModel, o2: WearLogModel): Int {
        val d1 = o1.date ?: ""
        val d2 = o2.date ?: ""
        return d1.compareTo(d2)
    }
}

package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.WearLogModel

class WearLogDateComparator : Comparator<WearLogModel> {
    override fun compare(a: WearLogModel, b: WearLogModel): Int {
        // Missing dates count as empty strings, so they sort before any dated log.
        return compareValues(a.date.orEmpty(), b.date.orEmpty())
    }
}

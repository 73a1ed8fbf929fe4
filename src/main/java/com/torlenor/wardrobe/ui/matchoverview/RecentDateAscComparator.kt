/*
 * Sorts by recent ascending; a null recent is compared as an empty string, so it comes first.
 */
package com.torlenor.wardrobe.ui.matchoverview

import com.torlenor.wardrobe.data.model.MatchItemModel

class RecentDateAscComparator : Comparator<MatchItemModel> {
    override fun compare(a: MatchItemModel, b: MatchItemModel): Int {
        val aRecent = a.recent ?: ""
        val bRecent = b.recent ?: ""
        return compareValues(aRecent, bRecent)
    }
}

/*
 * Sorts by recent descending; a null recent is compared as an empty string, so it comes last.
 */
package com.torlenor.wardrobe.ui.matchoverview

import com.torlenor.wardrobe.data.model.MatchItemModel

class RecentDateDescComparator : Comparator<MatchItemModel> {
    override fun compare(a: MatchItemModel, b: MatchItemModel): Int {
        val aRecent = a.recent ?: ""
        val bRecent = b.recent ?: ""
        return compareValues(bRecent, aRecent)
    }
}

/*
 * Sorts match items by wearCount descending, so the most-worn come first.
 */
package com.torlenor.wardrobe.ui.matchoverview

import com.torlenor.wardrobe.data.model.MatchItemModel

class WearCountDescComparator : Comparator<MatchItemModel> {
    override fun compare(a: MatchItemModel, b: MatchItemModel): Int {
        return compareValues(b.wearCount, a.wearCount)
    }
}

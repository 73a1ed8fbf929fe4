/*
 * Sorts match items by wearCount ascending, so the least-worn come first.
 */
package com.torlenor.wardrobe.ui.matchoverview

import com.torlenor.wardrobe.data.model.MatchItemModel

class WearCountAscComparator : Comparator<MatchItemModel> {
    override fun compare(a: MatchItemModel, b: MatchItemModel): Int {
        return compareValues(a.wearCount, b.wearCount)
    }
}

/*
 * Sorts by the number of comma-separated entries in relatedItemIDs, fewest first: "3,7,9" counts
 * 3, null counts 0, and an empty string counts 1.
 */
package com.torlenor.wardrobe.ui.matchoverview

import com.torlenor.wardrobe.data.model.MatchItemModel

class RelatedItemCountAscComparator : Comparator<MatchItemModel> {
    override fun compare(a: MatchItemModel, b: MatchItemModel): Int {
        val aCount = a.relatedItemIDs?.split(",")?.size ?: 0
        val bCount = b.relatedItemIDs?.split(",")?.size ?: 0
        return compareValues(aCount, bCount)
    }
}

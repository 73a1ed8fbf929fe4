/*
 * Sorts match items by createDate, newest first, by passing b before a to compareValues.
 */
package com.torlenor.wardrobe.ui.matchoverview

import com.torlenor.wardrobe.data.model.MatchItemModel

class CreateDateDescComparator : Comparator<MatchItemModel> {
    override fun compare(a: MatchItemModel, b: MatchItemModel): Int {
        return compareValues(b.createDate, a.createDate)
    }
}

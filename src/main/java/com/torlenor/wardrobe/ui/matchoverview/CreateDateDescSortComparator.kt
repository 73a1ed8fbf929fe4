/*
 * Orders match items by createDate, newest first, comparing b before a to invert the order.
 */
package com.torlenor.wardrobe.ui.matchoverview

import com.torlenor.wardrobe.data.model.MatchItemModel

class CreateDateDescSortComparator : Comparator<MatchItemModel> {
    override fun compare(a: MatchItemModel, b: MatchItemModel): Int {
        return compareValues(b.createDate, a.createDate)
    }
}

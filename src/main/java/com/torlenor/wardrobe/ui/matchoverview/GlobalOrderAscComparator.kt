/*
 * Sorts match items by globalOrder ascending, so smaller globalOrder values are placed first.
 */
package com.torlenor.wardrobe.ui.matchoverview

import com.torlenor.wardrobe.data.model.MatchItemModel

class GlobalOrderAscComparator : Comparator<MatchItemModel> {
    override fun compare(a: MatchItemModel, b: MatchItemModel): Int {
        return compareValues(a.globalOrder, b.globalOrder)
    }
}

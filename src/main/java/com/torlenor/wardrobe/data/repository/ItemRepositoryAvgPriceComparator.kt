/*
 * Orders items by average price, lowest first; both arguments are cast to ItemModel, so any other
 * type throws ClassCastException.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.ItemModel

class ItemRepositoryAvgPriceComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val priceA = (a as ItemModel).avgPrice
        val priceB = (b as ItemModel).avgPrice
        return compareValues(priceA, priceB)
    }
}

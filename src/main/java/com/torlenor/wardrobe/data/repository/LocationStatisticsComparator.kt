/*
 * Sorts location statistics by the idx of the ItemLocationModel whose id equals their locationId,
 * so statistics appear in the locations' own order.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.ItemLocationModel
import com.torlenor.wardrobe.data.model.LocationStatistics

/**
 * 位置统计比较器
 * 
 */
class LocationStatisticsComparator(
    private val allLocations: List<ItemLocationModel>
) : Comparator<LocationStatistics> {
    override fun compare(a: LocationStatistics, b: LocationStatistics): Int {
        // A missing location falls back to Long.MAX_VALUE and sorts last, so idx 2 against a
        // missing location compares as negative.
        val aIdx = allLocations.find { it.id == a.locationId }?.idx ?: Long.MAX_VALUE
        val bIdx = allLocations.find { it.id == b.locationId }?.idx ?: Long.MAX_VALUE
        return compareValues(aIdx, bIdx)
    }
}

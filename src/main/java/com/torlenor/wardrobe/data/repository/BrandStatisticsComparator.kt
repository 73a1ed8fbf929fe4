/*
 * Orders brand statistics alphabetically by brand name, comparing strings case-sensitively.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.BrandStatistics

private class BrandStatisticsComparator : Comparator<BrandStatistics> {
    override fun compare(a: BrandStatistics, b: BrandStatistics): Int {
        // A brand ID of -1 compares as an empty name, so it sorts before every non-empty name.
        val aBrandName = if (a.brandId == -1L) "" else a.brandName
        val bBrandName = if (b.brandId == -1L) "" else b.brandName
        return compareValues(aBrandName, bBrandName)
    }
}

/*
 * Orders analytics items by count, highest first, because b is compared before a.
 */
package com.torlenor.wardrobe.data.repository

class ColorAnalyticsDescendingComparator : Comparator<AnalyticsRepository.AnalyticsItem> {

    override fun compare(a: AnalyticsRepository.AnalyticsItem, b: AnalyticsRepository.AnalyticsItem): Int {
        return compareValues(b.count, a.count)
    }
}

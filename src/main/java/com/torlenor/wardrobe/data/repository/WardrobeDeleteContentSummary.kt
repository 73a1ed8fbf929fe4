/*
 * Counts of the content held by a wardrobe.
 */
package com.torlenor.wardrobe.data.repository

data class WardrobeDeleteContentSummary(
    val itemCount: Int,
    val matchCount: Int,
    val wearLogCount: Int,
    val inspirationCount: Int,
    val inspirationCollectionCount: Int,
    val optionCount: Int,
) {
    /**
     * Wear logs, collections and options alone do not count as content.
     */
    val hasContent: Boolean
        get() = itemCount > 0 || matchCount > 0 || inspirationCount > 0
}

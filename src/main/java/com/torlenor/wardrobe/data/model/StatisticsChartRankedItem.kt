/*
 * Describes one item in a ranking with its wear days, and price defaults to zero.
 */
package com.torlenor.wardrobe.data.model

data class StatisticsChartRankedItem(
    val itemID: Long,
    val name: String,
    val imageName: String?,
    val wearDays: Int,
    val price: Float = 0f
)

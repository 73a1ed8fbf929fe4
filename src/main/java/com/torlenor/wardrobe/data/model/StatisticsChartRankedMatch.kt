/*
 * Describes one match in a ranking with its wear days, and total price defaults to zero.
 */
package com.torlenor.wardrobe.data.model

data class StatisticsChartRankedMatch(
    val matchID: Long,
    val name: String,
    val imageName: String?,
    val wearDays: Int,
    val totalPrice: Float = 0f
)

/*
 * Holds one month's wear and purchase totals for a yearly chart.
 */
package com.torlenor.wardrobe.data.model

data class StatisticsChartMonthlyTrend(
    val month: Int,
    val wearDays: Int,
    val wearRecordCount: Int,
    val purchaseCount: Int,
    val purchaseValue: Float
)

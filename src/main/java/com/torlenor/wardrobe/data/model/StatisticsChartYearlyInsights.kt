/*
 * Immutable value holding one year's derived wardrobe insights, with nullable fields where a
 * result may be absent.
 */
package com.torlenor.wardrobe.data.model

data class StatisticsChartYearlyInsights(
    val mostActiveMonth: Int?,
    val mostActiveMonthDays: Int,
    val longestConsecutiveWearDays: Int,
    val purchasedButUnwornCount: Int,
    val averageFirstWearDelayDays: Int?,
    val mostExpensivePurchasedItem: StatisticsChartRankedItem?,
    val lowestCostPerWearMatch: StatisticsChartRankedMatch?,
    val lowestCostPerWearValue: Float?,
    val longestNoPurchaseStreakDays: Int
)

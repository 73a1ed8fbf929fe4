/*
 * Bundles one year's chart data: the summary, monthly trends, top items and matches, and insights.
 */
package com.torlenor.wardrobe.data.model

data class StatisticsChartYearly(
    val summary: StatisticsChartYearlySummary,
    val monthlyTrends: List<StatisticsChartMonthlyTrend>,
    val topItems: List<StatisticsChartRankedItem>,
    val topMatches: List<StatisticsChartRankedMatch>,
    val insights: StatisticsChartYearlyInsights
)

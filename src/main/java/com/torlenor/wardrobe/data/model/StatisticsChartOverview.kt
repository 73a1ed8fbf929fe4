/*
 * Groups six lists of chart buckets, one each for category, color, season, price, brand and
 * purchase-age breakdowns.
 */
package com.torlenor.wardrobe.data.model

data class StatisticsChartOverview(
    val categories: List<StatisticsChartBucket>,
    val colors: List<StatisticsChartBucket>,
    val seasons: List<StatisticsChartBucket>,
    val prices: List<StatisticsChartBucket>,
    val brands: List<StatisticsChartBucket>,
    val purchaseAges: List<StatisticsChartBucket>
)

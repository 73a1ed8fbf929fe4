/*
 * Immutable yearly counts and totals with three derived ratios, each returning 0 rather than
 * dividing by zero.
 */
package com.torlenor.wardrobe.data.model

data class StatisticsChartYearlySummary(
    val year: Int,
    val observedDayCount: Int,
    val observedMonthCount: Int,
    val wearDayCount: Int,
    val wearRecordCount: Int,
    val wornItemCount: Int,
    val wornMatchCount: Int,
    val purchaseCount: Int,
    val purchaseValue: Float,
    val purchasedButUnwornValue: Float
) {
    /**
     * Wear days over observed days, e.g. 73 of 365 gives 0.2.
     */
    val coverage: Float
        get() = if (observedDayCount == 0) 0f else wearDayCount.toFloat() / observedDayCount.toFloat()

    val averagePurchasePrice: Float
        get() = if (purchaseCount == 0) 0f else purchaseValue / purchaseCount.toFloat()

    /**
     * Averages over observed months, not calendar months.
     */
    val averageMonthlyWearDays: Float
        get() = if (observedMonthCount == 0) 0f else wearDayCount.toFloat() / observedMonthCount.toFloat()
}

/*
 * One chart bucket: label, item count, total value, optional colour hex and an isOther flag.
 */
package com.torlenor.wardrobe.data.model

data class StatisticsChartBucket(
    val id: Long,
    val label: String,
    val itemCount: Int,
    val totalValue: Float,
    val colorHex: String? = null,
    val isOther: Boolean = false
)

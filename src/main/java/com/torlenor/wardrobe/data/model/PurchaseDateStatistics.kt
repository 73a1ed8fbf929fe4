/*
 * Holds the item count and summed price for one purchase period.
 */
package com.torlenor.wardrobe.data.model

data class PurchaseDateStatistics(
    val periodId: Int,
    val periodName: String,
    val itemCount: Int,
    val totalPrice: Float
)

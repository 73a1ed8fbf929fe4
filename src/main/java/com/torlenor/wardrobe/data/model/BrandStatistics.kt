/*
 * Per-brand display figures: the item count and total price, with an optional system key.
 */
package com.torlenor.wardrobe.data.model

data class BrandStatistics(
    val brandId: Long,
    val brandName: String,
    val itemCount: Int,
    val totalPrice: Float,
    override val systemKey: String? = null
) : SystemKeyedDisplay

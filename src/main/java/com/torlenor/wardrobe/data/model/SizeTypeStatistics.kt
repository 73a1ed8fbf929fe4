/*
 * Per-size-type item count and total price, with an optional system key.
 */
package com.torlenor.wardrobe.data.model

data class SizeTypeStatistics(
    val sizeTypeId: Long,
    val sizeTypeName: String,
    val itemCount: Int,
    val totalPrice: Float,
    override val systemKey: String? = null
) : SystemKeyedDisplay

/*
 * Per-size item count and total price, linked to its size type.
 */
package com.torlenor.wardrobe.data.model

data class SizeStatistics(
    val sizeId: Long,
    val sizeName: String,
    val sizeTypeId: Long,
    val itemCount: Int,
    val totalPrice: Float,
    override val systemKey: String? = null
) : SystemKeyedDisplay

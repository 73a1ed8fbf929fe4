/*
 * Holds the item count and summed price for one rating value.
 */
package com.torlenor.wardrobe.data.model

data class RatingStatistics(
    val rating: Int,
    val ratingName: String,
    val itemCount: Int,
    val totalPrice: Float
)

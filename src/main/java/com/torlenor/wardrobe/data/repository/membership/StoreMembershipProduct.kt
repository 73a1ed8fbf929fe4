/*
 * Pairs a plan code with its store product id and price text.
 */
package com.torlenor.wardrobe.data.repository.membership

data class StoreMembershipProduct(
    val planCode: String,
    val productId: String,
    val formattedPrice: String,
    val isSubscription: Boolean
)

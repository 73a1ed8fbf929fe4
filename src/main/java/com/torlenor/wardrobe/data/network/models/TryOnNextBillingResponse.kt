/*
 * Gives the billing mode and coin price of the next try-on, and whether the balance covers it.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

data class TryOnNextBillingResponse(
    @SerializedName("billing_mode")
    val billingMode: String,
    @SerializedName("price_coins")
    val priceCoins: Int,
    @SerializedName("enough_balance")
    val enoughBalance: Boolean,
)

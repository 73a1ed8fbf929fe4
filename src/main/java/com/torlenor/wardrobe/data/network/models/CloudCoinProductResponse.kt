/*
 * Gson-mapped catalogue entry pairing a coin amount with its price.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

/**
 * amountCent holds the price in cents of currency.
 */
data class CloudCoinProductResponse(
    @SerializedName("product_id") val productId: String,
    @SerializedName("coin_amount") val coinAmount: Int,
    @SerializedName("amount_cent") val amountCent: Int,
    @SerializedName("currency") val currency: String
)

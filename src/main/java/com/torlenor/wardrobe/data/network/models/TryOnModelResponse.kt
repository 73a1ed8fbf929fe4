/*
 * Describes one try-on model, with its display name, whether it is enabled and its price in coins.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

data class TryOnModelResponse(
    @SerializedName("model_name")
    val modelName: String,
    @SerializedName("display_name")
    val displayName: String,
    @SerializedName("enabled")
    val enabled: Boolean,
    @SerializedName("price_coins")
    val priceCoins: Int,
)

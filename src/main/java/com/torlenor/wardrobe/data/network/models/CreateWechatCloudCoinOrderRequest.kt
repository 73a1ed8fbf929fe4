/*
 * Gson request body holding one product id under the JSON key product_id.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

data class CreateWechatCloudCoinOrderRequest(
    @SerializedName("product_id")
    val productId: String
)

/*
 * Gson request body with a required plan code and an optional redeem code that defaults to null.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

data class CreateWechatOrderRequest(
    @SerializedName("plan_code")
    val planCode: String,
    @SerializedName("redeem_code")
    val redeemCode: String? = null
)

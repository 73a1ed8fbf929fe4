/*
 * Holds the free-trial quota for a try-on model (limit, used, reserved and remaining counts),
 * which Gson maps from snake_case JSON keys.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

data class TryOnFreeTrialResponse(
    @SerializedName("limit")
    val limit: Int,
    @SerializedName("used")
    val used: Int,
    @SerializedName("reserved")
    val reserved: Int,
    @SerializedName("remaining")
    val remaining: Int,
    @SerializedName("model_name")
    val modelName: String,
)

package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

/**
 * data is a list whose items are base64 strings or objects holding "processed_image".
 */
data class BatchBackgroundRemoveResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String,
    @SerializedName("data") val data: Any? = null
)

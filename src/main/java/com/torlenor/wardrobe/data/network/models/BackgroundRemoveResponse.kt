package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

/**
 * data is either a base64 image string or an object holding "processed_image".
 */
data class BackgroundRemoveResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String,
    @SerializedName("data") val data: Any? = null
)

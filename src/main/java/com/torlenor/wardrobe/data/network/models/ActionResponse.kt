package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

/**
 * Generic reply of calls that only report whether they worked.
 */
data class ActionResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null
)

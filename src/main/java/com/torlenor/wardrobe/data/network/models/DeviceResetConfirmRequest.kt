/*
 * Gson request body sending an email address and a code as JSON.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

data class DeviceResetConfirmRequest(
    @SerializedName("email") val email: String,
    @SerializedName("code") val code: String
)

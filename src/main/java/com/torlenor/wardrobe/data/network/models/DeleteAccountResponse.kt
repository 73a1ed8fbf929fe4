/*
 * Gson response model with a success flag, a message and an optional scheduled_delete_at string
 * kept unparsed.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

data class DeleteAccountResponse(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("message")
    val message: String,
    @SerializedName("scheduled_delete_at")
    val scheduledDeleteAt: String? = null
)

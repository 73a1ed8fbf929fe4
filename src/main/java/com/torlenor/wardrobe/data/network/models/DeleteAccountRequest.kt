/*
 * Gson request body pairing an email address with its email_code verification value.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

data class DeleteAccountRequest(
    @SerializedName("email")
    val email: String,
    @SerializedName("email_code")
    val emailCode: String
)

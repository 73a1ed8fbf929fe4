/*
 * Gson request body for an email change, carrying the current and new addresses plus a separate
 * code for each of them.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

data class EmailChangeConfirmRequest(
    @SerializedName("current_email") val currentEmail: String,
    @SerializedName("new_email") val newEmail: String,
    @SerializedName("current_email_code") val currentEmailCode: String,
    @SerializedName("new_email_code") val newEmailCode: String
)

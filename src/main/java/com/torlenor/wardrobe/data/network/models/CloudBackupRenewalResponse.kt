/*
 * Wraps a renewal result: a success flag, the updated backup record and a
 * CloudCoinBalanceResponse, all decoded by Gson from one JSON object.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

data class CloudBackupRenewalResponse(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("backup")
    val backup: CloudBackupRecordResponse,
    @SerializedName("coins")
    val coins: CloudCoinBalanceResponse
)

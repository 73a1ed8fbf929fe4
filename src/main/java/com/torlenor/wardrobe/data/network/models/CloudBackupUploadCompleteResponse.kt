/*
 * Holds the result of finishing a backup upload: a success flag, the resulting backup record and
 * the coin balance.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

data class CloudBackupUploadCompleteResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("backup") val backup: CloudBackupRecordResponse,
    @SerializedName("coins") val coins: CloudCoinBalanceResponse,
)

/*
 * Holds the server's reply that opens a cloud backup upload, mapping each snake_case JSON key to a
 * Kotlin property through Gson's SerializedName.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

data class CloudBackupUploadSessionResponse(
    @SerializedName("session_no") val sessionNo: String,
    @SerializedName("upload_url") val uploadUrl: String,
    @SerializedName("upload_token") val uploadToken: String,
    @SerializedName("object_key") val objectKey: String,
    @SerializedName("token_expires_at") val tokenExpiresAt: String? = null,
    @SerializedName("expires_at") val expiresAt: String? = null,
    @SerializedName("estimate") val estimate: CloudBackupUploadEstimateResponse? = null
)

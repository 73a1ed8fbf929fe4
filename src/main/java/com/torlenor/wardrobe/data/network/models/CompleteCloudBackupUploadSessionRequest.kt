/*
 * Gson-mapped request body carrying only an optional SHA-256 digest string.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

data class CompleteCloudBackupUploadSessionRequest(
    @SerializedName("sha256") val sha256: String? = null
)

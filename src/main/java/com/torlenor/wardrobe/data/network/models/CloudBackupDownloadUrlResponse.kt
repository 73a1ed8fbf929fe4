/*
 * Reply giving a URL to download a cloud backup from, together with that backup's record.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

data class CloudBackupDownloadUrlResponse(
    @SerializedName("download_url") val downloadUrl: String,
    @SerializedName("backup") val backup: CloudBackupRecordResponse,
)

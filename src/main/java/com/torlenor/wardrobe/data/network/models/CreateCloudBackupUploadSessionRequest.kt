/*
 * Gson request body carrying a backup file name, its size in bytes as a Long, and a month count.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

data class CreateCloudBackupUploadSessionRequest(
    @SerializedName("file_name")
    val fileName: String,
    @SerializedName("file_size_bytes")
    val fileSizeBytes: Long,
    @SerializedName("months")
    val months: Int
)

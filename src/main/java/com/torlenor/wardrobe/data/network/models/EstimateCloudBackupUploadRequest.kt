/*
 * Gson request body pairing a file size in bytes, held as a Long, with a month count.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

data class EstimateCloudBackupUploadRequest(
    @SerializedName("file_size_bytes")
    val fileSizeBytes: Long,
    @SerializedName("months")
    val months: Int
)

/*
 * Gson-mapped request body holding a request number, an Int cap on cloud coins and an optional
 * estimate token.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

data class CreateCloudBackupDownloadUrlRequest(
    @SerializedName("request_no") val requestNo: String,
    @SerializedName("max_cloud_coins") val maxCloudCoins: Int,
    @SerializedName("estimate_token") val estimateToken: String? = null
)

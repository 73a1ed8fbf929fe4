package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

/**
 * 续费云备份请求
 */
data class RenewCloudBackupRequest(
    @SerializedName("months")
    val months: Int,
    @SerializedName("request_no")
    val requestNo: String
)

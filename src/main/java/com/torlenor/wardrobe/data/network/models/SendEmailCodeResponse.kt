package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

/**
 * 发送邮箱验证码响应
 */
data class SendEmailCodeResponse(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("message")
    val message: String,
    @SerializedName("expires_in_seconds")
    val expiresInSeconds: Int? = null,
    @SerializedName("resend_interval_seconds")
    val resendIntervalSeconds: Int? = null
)

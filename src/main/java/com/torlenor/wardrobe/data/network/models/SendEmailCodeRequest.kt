package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

/**
 * 发送邮箱验证码请求
 */
data class SendEmailCodeRequest(
    @SerializedName("email")
    val email: String,
    @SerializedName("purpose")
    val purpose: String
)

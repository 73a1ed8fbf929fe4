package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

/**
 * 认证相关的数据模型
 */
data class TokenData(
    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("token_type")
    val tokenType: String
)

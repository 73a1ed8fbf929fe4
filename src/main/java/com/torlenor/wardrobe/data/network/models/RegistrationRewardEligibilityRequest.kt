package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

/**
 * 注册奖励资格校验请求（客户端请求后端）
 */
data class RegistrationRewardEligibilityRequest(
    @SerializedName("client_id")
    val clientId: String,
    @SerializedName("platform")
    val platform: String,
    @SerializedName("distribution_channel")
    val distributionChannel: String
)

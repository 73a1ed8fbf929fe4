package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

/**
 * 注册奖励资格校验响应（后端返回客户端）
 */
data class RegistrationRewardEligibilityResponse(
    @SerializedName("enabled")
    val enabled: Boolean,
    @SerializedName("eligible")
    val eligible: Boolean,
    @SerializedName("campaign_id")
    val campaignId: String,
    @SerializedName("duration_days")
    val durationDays: Int
)

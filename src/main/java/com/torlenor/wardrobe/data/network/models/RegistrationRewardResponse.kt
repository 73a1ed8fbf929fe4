package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

/**
 * 注册奖励信息
 */
data class RegistrationRewardResponse(
    @SerializedName("granted")
    val granted: Boolean,
    @SerializedName("reward_type")
    val rewardType: String,
    @SerializedName("duration_days")
    val durationDays: Int,
    @SerializedName("start_at")
    val startAt: String,
    @SerializedName("expire_at")
    val expireAt: String
)

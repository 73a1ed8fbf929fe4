package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

/**
 * 注册响应
 */
data class RegisterResponse(
    @SerializedName("user")
    val user: UserInfo,
    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("refresh_token")
    val refreshToken: String,
    @SerializedName("token_type")
    val tokenType: String,
    @SerializedName("access_expires_in_seconds")
    val accessExpiresInSeconds: Long,
    @SerializedName("refresh_expires_in_seconds")
    val refreshExpiresInSeconds: Long,
    @SerializedName("registration_reward")
    val registrationReward: RegistrationRewardResponse? = null
)

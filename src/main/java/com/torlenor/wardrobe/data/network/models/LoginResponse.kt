/*
 * Login reply: an access token, a refresh token, an optional token type, and how many seconds each
 * token stays valid.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("refresh_token") val refreshToken: String,
    @SerializedName("token_type") val tokenType: String? = null,
    @SerializedName("access_expires_in_seconds") val accessExpiresInSeconds: Long,
    @SerializedName("refresh_expires_in_seconds") val refreshExpiresInSeconds: Long
)

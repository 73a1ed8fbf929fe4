/*
 * Gson model of a user account: a required numeric ID, with email, phone, nickname, account name
 * and avatar URL that may each be null.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

data class UserInfo(
    @SerializedName("id") val id: Long,
    @SerializedName("email") val email: String? = null,
    @SerializedName("phone") val phone: String? = null,
    @SerializedName("nickname") val nickname: String? = null,
    @SerializedName("account_name") val accountName: String? = null,
    @SerializedName("avatar_url") val avatarUrl: String? = null
)

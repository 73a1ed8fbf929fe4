/*
 * Request body for updating a user's nickname or avatar URL; both fields are optional and default
 * to null.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

data class UserUpdateRequest(
    @SerializedName("nickname") val nickname: String? = null,
    @SerializedName("avatar_url") val avatarUrl: String? = null
)

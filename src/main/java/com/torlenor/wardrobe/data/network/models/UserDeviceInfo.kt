package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

/**
 * One device bound to the account; id is the value unbindDevice takes.
 */
data class UserDeviceInfo(
    @SerializedName("id") val id: Long,
    @SerializedName("device_name") val deviceName: String,
    @SerializedName("platform") val platform: String? = null,
    @SerializedName("app_version") val appVersion: String? = null,
    @SerializedName("last_seen_at") val lastSeenAt: String? = null,
    @SerializedName("last_login_at") val lastLoginAt: String? = null,
    @SerializedName("is_current_device") val isCurrentDevice: Boolean = false
)

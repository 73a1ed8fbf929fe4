/*
 * Login body: credentials plus the device ID, device name, platform and app version, under
 * snake_case JSON names. Device brand and model are optional.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

data class LoginRequest(
    @SerializedName("email") val email: String,
    @SerializedName("password") val password: String,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("device_name") val deviceName: String,
    @SerializedName("platform") val platform: String,
    @SerializedName("app_version") val appVersion: String,
    @SerializedName("device_brand") val deviceBrand: String? = null,
    @SerializedName("device_model") val deviceModel: String? = null
)

/*
 * Gson request body for registration. It carries the email, the emailed code and the password,
 * plus the device's ID, name, platform, region and app version. Device brand and model are
 * optional and stay null unless given.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

data class RegisterRequest(
    @SerializedName("email") val email: String,
    @SerializedName("email_code") val emailCode: String,
    @SerializedName("password") val password: String,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("device_name") val deviceName: String,
    @SerializedName("platform") val platform: String,
    @SerializedName("region") val region: String,
    @SerializedName("app_version") val appVersion: String,
    @SerializedName("device_brand") val deviceBrand: String? = null,
    @SerializedName("device_model") val deviceModel: String? = null
)

/*
 * Body holding the email that a device-reset code is sent to.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

data class DeviceResetSendCodeRequest(
    @SerializedName("email") val email: String
)

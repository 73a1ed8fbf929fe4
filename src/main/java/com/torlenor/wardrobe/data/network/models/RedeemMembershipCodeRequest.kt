/*
 * Gson request body that carries the membership code to redeem under the JSON key code.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

data class RedeemMembershipCodeRequest(
    @SerializedName("code") val code: String
)

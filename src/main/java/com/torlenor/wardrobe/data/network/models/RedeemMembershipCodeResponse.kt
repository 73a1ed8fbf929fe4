package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

/**
 * A code either grants membership at once or, with requiresPayment, a discounted plan whose prices
 * (whole cents) are carried here.
 */
data class RedeemMembershipCodeResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String,
    @SerializedName("requires_payment") val requiresPayment: Boolean = false,
    @SerializedName("plan_code") val planCode: String,
    @SerializedName("plan_name") val planName: String,
    @SerializedName("list_price_cent") val listPriceCent: Int,
    @SerializedName("final_price_cent") val finalPriceCent: Int,
    @SerializedName("currency") val currency: String,
    @SerializedName("expire_at") val expireAt: String? = null,
    @SerializedName("source_type") val sourceType: String? = null,
)

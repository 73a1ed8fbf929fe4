package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

/**
 * Prices are whole cents; finalPriceCent, when sent, is what the user pays.
 */
data class MembershipPlanResponse(
    @SerializedName("id") val id: Long,
    @SerializedName("code") val code: String,
    @SerializedName("name") val name: String,
    @SerializedName("description") val description: String,
    @SerializedName("duration_days") val durationDays: Int,
    @SerializedName("price_cent") val priceCent: Int,
    @SerializedName("list_price_cent") val listPriceCent: Int? = null,
    @SerializedName("final_price_cent") val finalPriceCent: Int? = null,
    @SerializedName("currency") val currency: String,
    @SerializedName("promotion_active") val promotionActive: Boolean = false,
    @SerializedName("promotion_badge") val promotionBadge: String? = null,
    @SerializedName("sort_order") val sortOrder: Int = 0,
)

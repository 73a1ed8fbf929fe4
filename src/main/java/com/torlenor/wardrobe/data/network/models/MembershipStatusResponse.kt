/*
 * Gson model of the account's membership status: a VIP flag, plus optional permanence, expiry time
 * and source type.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

data class MembershipStatusResponse(
    @SerializedName("is_vip") val isVip: Boolean,
    @SerializedName("is_permanent") val isPermanent: Boolean? = null,
    @SerializedName("expire_at") val expireAt: String? = null,
    @SerializedName("source_type") val sourceType: String? = null,
)

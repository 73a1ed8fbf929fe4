/*
 * Models one payment order returned by the server, mapped from snake_case JSON keys by Gson
 * through the SerializedName annotations. Money travels as integer cents, so an amountCent of 1990
 * means 19.90 in the given currency, and timestamps stay unparsed strings. Source-device and
 * WeChat Pay details are optional nested objects.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

/**
 * Not every parameter has a default, so there is no no-arg constructor. Gson's default reflective
 * adapter then builds the object without calling the constructor, which skips Kotlin defaults and
 * lets missing non-null keys arrive as null.
 */
data class PaymentOrderResponse(
    @SerializedName("order_no") val orderNo: String,
    @SerializedName("order_status") val orderStatus: String,
    @SerializedName("payment_channel") val paymentChannel: String? = null,
    @SerializedName("amount_cent") val amountCent: Int,
    @SerializedName("list_price_cent") val listPriceCent: Int? = null,
    @SerializedName("discount_amount_cent") val discountAmountCent: Int? = null,
    @SerializedName("currency") val currency: String,
    @SerializedName("plan_code") val planCode: String,
    @SerializedName("plan_name") val planName: String,
    @SerializedName("duration_days") val durationDays: Int,
    @SerializedName("promotion_active") val promotionActive: Boolean = false,
    @SerializedName("promotion_code") val promotionCode: String? = null,
    @SerializedName("promotion_name") val promotionName: String? = null,
    @SerializedName("promotion_badge") val promotionBadge: String? = null,
    @SerializedName("promotion_end_at") val promotionEndAt: String? = null,
    @SerializedName("paid_at") val paidAt: String? = null,
    @SerializedName("expired_at") val expiredAt: String? = null,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("reused_existing_order") val reusedExistingOrder: Boolean,
    @SerializedName("payment_ready") val paymentReady: Boolean,
    @SerializedName("payment_reason") val paymentReason: String? = null,
    @SerializedName("source_device") val sourceDevice: OrderSourceDeviceResponse? = null,
    @SerializedName("wechat_pay") val wechatPay: WechatPayOrderResponse? = null,
)

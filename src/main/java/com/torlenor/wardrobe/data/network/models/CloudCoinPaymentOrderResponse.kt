/*
 * Gson-mapped shape of one cloud coin payment order as the server returns it, with each property
 * bound to its snake_case JSON key by SerializedName. Status, payment readiness and crediting
 * state travel together so one response can show both the payment state and the coin-grant state.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

/**
 * Money is an Int count of cents paired with a currency string, timestamps stay unparsed strings,
 * and the nested source device and WeChat Pay blocks may be absent.
 */
data class CloudCoinPaymentOrderResponse(
    @SerializedName("order_no") val orderNo: String,
    @SerializedName("order_status") val orderStatus: String,
    @SerializedName("payment_channel") val paymentChannel: String? = null,
    @SerializedName("amount_cent") val amountCent: Int,
    @SerializedName("currency") val currency: String,
    @SerializedName("product_id") val productId: String,
    @SerializedName("coin_amount") val coinAmount: Int,
    @SerializedName("credited") val credited: Boolean,
    @SerializedName("credited_at") val creditedAt: String? = null,
    @SerializedName("paid_at") val paidAt: String? = null,
    @SerializedName("expired_at") val expiredAt: String? = null,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("reused_existing_order") val reusedExistingOrder: Boolean,
    @SerializedName("payment_ready") val paymentReady: Boolean,
    @SerializedName("payment_reason") val paymentReason: String? = null,
    @SerializedName("source_device") val sourceDevice: OrderSourceDeviceResponse? = null,
    @SerializedName("wechat_pay") val wechatPay: WechatPayOrderResponse? = null
)

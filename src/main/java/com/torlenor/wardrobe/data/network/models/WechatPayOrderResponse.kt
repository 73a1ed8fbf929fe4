package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

/**
 * 微信支付订单响应
 */
data class WechatPayOrderResponse(
    // 商户订单号
    @SerializedName("out_trade_no")
    val outTradeNo: String,

    // 预支付交易会话ID
    @SerializedName("prepay_id")
    val prepayId: String? = null,

    // 预支付过期时间
    @SerializedName("prepay_expires_at")
    val prepayExpiresAt: String? = null,

    // 微信支付订单号
    @SerializedName("transaction_id")
    val transactionId: String? = null,

    // 交易状态（微信返回的）
    @SerializedName("trade_state")
    val tradeState: String? = null,

    // 订单状态
    @SerializedName("status")
    val status: String,

    // 上次查询时间
    @SerializedName("last_query_at")
    val lastQueryAt: String? = null,

    // APP支付参数
    @SerializedName("app_pay_params")
    val appPayParams: WechatAppPayParamsResponse? = null
)

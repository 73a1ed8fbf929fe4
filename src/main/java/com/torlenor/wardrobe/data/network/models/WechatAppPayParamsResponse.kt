package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

/**
 * 微信APP支付参数响应（用于调起微信支付SDK）
 */
data class WechatAppPayParamsResponse(
    // 微信AppID
    @SerializedName("appId")
    val appId: String,

    // 商户号
    @SerializedName("partnerId")
    val partnerId: String,

    // 预支付交易会话ID
    @SerializedName("prepayId")
    val prepayId: String,

    // 扩展字段
    @SerializedName("packageValue")
    val packageValue: String,

    // 随机字符串
    @SerializedName("nonceStr")
    val nonceStr: String,

    // 时间戳
    @SerializedName("timeStamp")
    val timeStamp: String,

    // 签名
    @SerializedName("sign")
    val sign: String
)

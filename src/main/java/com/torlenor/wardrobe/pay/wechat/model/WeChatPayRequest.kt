/*
 * Carries the fields of one WeChat Pay request; appId and extData may be null and packageValue
 * defaults to DEFAULT_PACKAGE_VALUE.
 */
package com.torlenor.wardrobe.pay.wechat.model

data class WeChatPayRequest(
    val appId: String? = null,
    val partnerId: String,
    val prepayId: String,
    val nonceStr: String,
    val timeStamp: String,
    val sign: String,
    val packageValue: String = DEFAULT_PACKAGE_VALUE,
    val extData: String? = null
) {
    companion object {
        const val DEFAULT_PACKAGE_VALUE = "Sign=WXPay"
    }
}

/*
 * Turns a WeChat Pay response code into one of three outcomes that callers can match exhaustively.
 */
package com.torlenor.wardrobe.pay.wechat.model

sealed interface WeChatPayResult {
    data object Success : WeChatPayResult
    data object Cancelled : WeChatPayResult
    data class Failed(val code: Int, val message: String?) : WeChatPayResult

    companion object {
        /**
         * Any other code, for example -1, becomes Failed with that code and message.
         */
        fun fromResponse(errCode: Int, errorMessage: String?): WeChatPayResult = when (errCode) {
            0 -> Success
            // -2: 用户取消支付
            -2 -> Cancelled
            else -> Failed(errCode, errorMessage)
        }
    }
}

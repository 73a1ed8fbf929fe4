/*
 * Pairs a payment result with the id that markConsumed matches.
 */
package com.torlenor.wardrobe.pay.wechat.callback

import com.torlenor.wardrobe.pay.wechat.model.WeChatPayResult

data class WeChatPayCallbackEvent(val id: Long, val result: WeChatPayResult)

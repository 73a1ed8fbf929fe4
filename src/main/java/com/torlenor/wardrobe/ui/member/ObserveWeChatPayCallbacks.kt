/*
 * Suspends while collecting the shared WeChat Pay result bus for this activity.
 */
package com.torlenor.wardrobe.ui.member

import com.torlenor.wardrobe.pay.wechat.callback.WeChatPayResultBus

internal suspend fun MemberActivity.observeWeChatPayCallbacks() {
    WeChatPayResultBus.events.collect(WeChatPayCallbackCollector(this))
}

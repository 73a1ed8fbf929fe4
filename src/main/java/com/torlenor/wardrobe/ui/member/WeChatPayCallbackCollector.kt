/*
 * Relays WeChat Pay results from the shared bus to the view model, marking each one consumed only
 * once it is handled.
 */
package com.torlenor.wardrobe.ui.member

import com.torlenor.wardrobe.pay.wechat.callback.WeChatPayCallbackEvent
import com.torlenor.wardrobe.pay.wechat.callback.WeChatPayResultBus

import kotlinx.coroutines.flow.FlowCollector

internal class WeChatPayCallbackCollector(
    private val activity: MemberActivity
) : FlowCollector<WeChatPayCallbackEvent?> {
    override suspend fun emit(value: WeChatPayCallbackEvent?) {
        // A null value holds no event and is skipped.
        val event = value ?: return
        if (activity.viewModel.handleWeChatPayCallback(event)) {
            WeChatPayResultBus.markConsumed(event.id)
        }
    }
}

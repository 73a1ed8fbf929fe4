/*
 * Defines the one-shot events the member screen reacts to: toasts, result dialogs, redeem-code
 * input errors and dialog dismissal, a payment confirmation for a redeemed plan, and a WeChat Pay
 * launch.
 */
package com.torlenor.wardrobe.ui.member

import com.torlenor.wardrobe.pay.wechat.model.WeChatPayRequest

sealed interface MemberUiEvent {
    data class ShowToast(val message: String) : MemberUiEvent

    data class ShowResultDialog(
        val title: String,
        val message: String,
        val buttonText: String? = null
    ) : MemberUiEvent

    data class ShowRedeemCodeInputError(val message: String) : MemberUiEvent

    object DismissRedeemCodeDialog : MemberUiEvent

    /**
     * Both prices arrive as preformatted text, so the receiver only displays them.
     */
    data class ShowRedeemPaymentConfirm(
        val planCode: String,
        val redeemCode: String,
        val planName: String,
        val listPriceText: String,
        val finalPriceText: String
    ) : MemberUiEvent

    data class LaunchWeChatPay(
        val request: WeChatPayRequest,
        val orderNo: String
    ) : MemberUiEvent
}

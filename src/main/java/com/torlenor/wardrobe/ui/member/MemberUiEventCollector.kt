/*
 * Turns each one-shot view-model event into an action on the member activity, such as a toast,
 * starting WeChat Pay, or opening or closing the redeem dialogs. A redeem dialog that a new event
 * replaces is dismissed first, so it is not left behind the next one.
 */
package com.torlenor.wardrobe.ui.member

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.extensions.toast
import com.torlenor.wardrobe.pay.wechat.core.WeChatPayManager

import kotlinx.coroutines.flow.FlowCollector

internal class MemberUiEventCollector(
    private val activity: MemberActivity
) : FlowCollector<MemberUiEvent> {
    override suspend fun emit(value: MemberUiEvent) {
        when (value) {
            is MemberUiEvent.ShowToast -> activity.toast(value.message)
            is MemberUiEvent.LaunchWeChatPay -> {
                // The ?. call skips this when no confirm dialog exists.
                activity.redeemPaymentConfirmDialog?.dismiss()
                // A false result means the pay screen did not open, so the view model is told
                // through onLaunchPayFailed.
                if (!WeChatPayManager.startPay(activity, value.request)) {
                    activity.viewModel.onLaunchPayFailed()
                }
            }
            is MemberUiEvent.ShowResultDialog -> {
                activity.dismissRedeemCodeDialog()
                activity.redeemPaymentConfirmDialog?.dismiss()
                // A null buttonText falls back to the default acknowledge label.
                activity.showResultDialog(
                    title = value.title,
                    message = value.message,
                    positiveText = value.buttonText ?: activity.getString(R.string.ui_got_it)
                )
            }
            is MemberUiEvent.ShowRedeemCodeInputError -> activity.showRedeemCodeInputError(value.message)
            is MemberUiEvent.ShowRedeemPaymentConfirm -> {
                activity.dismissRedeemCodeDialog()
                activity.showRedeemPaymentConfirmDialog(value)
            }
            MemberUiEvent.DismissRedeemCodeDialog -> activity.dismissRedeemCodeDialog()
        }
    }
}

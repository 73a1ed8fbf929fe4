/*
 * Reacts to one-shot store membership events on the member activity. A message becomes a toast,
 * and a completed purchase shows a success dialog. Any other event kind is ignored.
 */
package com.torlenor.wardrobe.ui.member

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.repository.membership.StoreMembershipEvent
import com.torlenor.wardrobe.extensions.toast

import kotlinx.coroutines.flow.FlowCollector

internal class StoreMembershipEventCollector(
    private val activity: MemberActivity
) : FlowCollector<StoreMembershipEvent> {
    override suspend fun emit(value: StoreMembershipEvent) {
        when (value) {
            is StoreMembershipEvent.ShowMessage -> activity.toast(value.message)
            StoreMembershipEvent.PurchaseCompleted -> {
                // Cleared before the dialog so later membership checks do not reuse the
                // pre-purchase state.
                activity.membershipStateProvider.invalidateCache()
                activity.showResultDialog(
                    title = activity.getString(R.string.account_purchase_success),
                    message = activity.getString(R.string.account_google_play_membership_active),
                    positiveText = activity.getString(R.string.ui_got_it)
                )
            }
            else -> Unit
        }
    }
}

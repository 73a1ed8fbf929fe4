/*
 * Builds the membership status text for a store entitlement. format puts the value from
 * formatValue into the account status string. formatValue prefers the plan title for a renewing
 * subscription; otherwise it rebuilds a MembershipState from the entitlement and passes it to
 * localizedMemberStatus.
 */
package com.torlenor.wardrobe.ui.member

import android.content.Context

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.repository.membership.MembershipState
import com.torlenor.wardrobe.data.repository.membership.MembershipStateStatus
import com.torlenor.wardrobe.data.repository.membership.StoreMembershipEntitlement
import com.torlenor.wardrobe.localization.localizedString

object StoreMembershipStatusFormatter {

    /**
     * Subscription states counted as still renewing. Any other state, or a null one, falls through
     * to the generic status text.
     */
    private val renewingStates = setOf(
        "SUBSCRIPTION_STATE_ACTIVE",
        "SUBSCRIPTION_STATE_IN_GRACE_PERIOD"
    )

    fun format(
        context: Context,
        entitlement: StoreMembershipEntitlement,
        productTitle: String?
    ): String {
        return localizedString(
            context,
            R.string.account_membership_status,
            formatValue(context, entitlement, productTitle)
        )
    }

    fun formatValue(
        context: Context,
        entitlement: StoreMembershipEntitlement,
        productTitle: String?
    ): String {
        // Permanent memberships never show the plan title. Example: a non-permanent VIP in
        // SUBSCRIPTION_STATE_IN_GRACE_PERIOD with title "Yearly" returns "Yearly"; with a blank
        // title it falls through.
        if (entitlement.isVip && !entitlement.isPermanent) {
            val isRenewing = entitlement.subscriptionState in renewingStates
            if (isRenewing && !productTitle.isNullOrBlank()) {
                return productTitle
            }
        }
        // The VIP flag picks both the status and the GOOGLE_PLAY source; non-members get a null
        // source.
        return context.localizedMemberStatus(
            MembershipState(
                status = if (entitlement.isVip) MembershipStateStatus.VIP else MembershipStateStatus.NON_MEMBER,
                isLoggedIn = false,
                isVip = entitlement.isVip,
                isPermanent = entitlement.isPermanent,
                expireAt = entitlement.expiryTime,
                sourceType = if (entitlement.isVip) "GOOGLE_PLAY" else null
            )
        )
    }
}

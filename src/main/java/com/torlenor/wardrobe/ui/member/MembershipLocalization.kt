/*
 * Turns a MembershipState into localized status text, optionally wrapped in a status prefix.
 * Non-members are handled first, so the permanent check only applies to members. Remaining members
 * show an expiry date when one can be formatted.
 */
package com.torlenor.wardrobe.ui.member

import android.content.Context
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.repository.membership.MembershipState
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.utils.MembershipDisplayHelper

internal fun Context.localizedMemberStatus(
    status: MembershipState,
    includePrefix: Boolean = false
): String {
    val displayText = when {
        !status.isVip -> localizedString(R.string.account_non_member)
        MembershipDisplayHelper.isPermanent(status) ->
            localizedString(R.string.account_permanent_member)
        else -> {
            val expiry = MembershipDisplayHelper.formatMembershipExpiry(status)
            // A missing expiry, or a valid-until string that resolves to null, falls back to the
            // generic member label.
            if (expiry != null) {
                localizedString(R.string.account_membership_valid_until, expiry)
                    ?: localizedString(R.string.account_member_user)
            } else {
                localizedString(R.string.account_member_user)
            }
        }
    }
    // With includePrefix, displayText is inserted into the status template.
    return if (includePrefix) {
        localizedString(R.string.account_membership_status, displayText)
    } else {
        displayText
    }
}

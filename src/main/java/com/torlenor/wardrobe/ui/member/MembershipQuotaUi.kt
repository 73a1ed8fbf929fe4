/*
 * Builds the quota-exhausted message, naming the limited creation type inside the localized
 * template.
 */
package com.torlenor.wardrobe.ui.member

import android.content.Context
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.repository.membership.MemberLimitedCreationType
import com.torlenor.wardrobe.data.repository.membership.MembershipQuotaPrompt

internal fun MembershipQuotaPrompt.localizedLimitMessage(context: Context): String {
    // This when is exhaustive over the enum, so a new creation type must be given a string here
    // before it compiles.
    val creationTypeName = context.getString(
        when (creationType) {
            MemberLimitedCreationType.ITEM -> R.string.ui_item
            MemberLimitedCreationType.MATCH -> R.string.title_match
            MemberLimitedCreationType.WARDROBE -> R.string.title_wardrobe
        }
    )
    return context.getString(R.string.ui_free_quota_exhausted, creationTypeName)
}

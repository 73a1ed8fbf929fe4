/*
 * Maps a store product id to its localized plan title. Each of the three known ids picks one
 * string resource through localizedString; any other id, including null, returns null, so the
 * caller decides the fallback.
 */
package com.torlenor.wardrobe.ui.member

import android.content.Context

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.localization.localizedString

object StoreMembershipPlanTitleResolver {

    private const val PRODUCT_MONTHLY = "wardrobe_member_monthly"
    private const val PRODUCT_YEARLY = "wardrobe_member_yearly"
    private const val PRODUCT_PERMANENT = "wardrobe_member_permanent"

    fun resolve(context: Context, productId: String?): String? {
        return when (productId) {
            PRODUCT_MONTHLY -> localizedString(context, R.string.account_google_play_plan_monthly)
            PRODUCT_YEARLY -> localizedString(context, R.string.account_google_play_plan_yearly)
            PRODUCT_PERMANENT -> localizedString(context, R.string.account_google_play_plan_permanent)
            else -> null
        }
    }
}

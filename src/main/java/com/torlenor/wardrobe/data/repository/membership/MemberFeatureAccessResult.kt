/*
 * Outcome of a member feature check; Denied records the blocked feature and whether sign-in is
 * needed.
 */
package com.torlenor.wardrobe.data.repository.membership

sealed interface MemberFeatureAccessResult {
    data object Allowed : MemberFeatureAccessResult
    data class Denied(
        val feature: MemberOnlyFeature,
        val requiresLogin: Boolean
    ) : MemberFeatureAccessResult
    data class CheckFailed(val message: String) : MemberFeatureAccessResult
}

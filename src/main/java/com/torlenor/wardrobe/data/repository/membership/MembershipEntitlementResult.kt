/*
 * Raw verdict from the entitlement service. LoginRequired may carry quota context and
 * QuotaExceeded always does, though the access gate discards it. CheckFailed carries an error
 * message.
 */
package com.torlenor.wardrobe.data.repository.membership

sealed interface MembershipEntitlementResult {
    data object Allowed : MembershipEntitlementResult
    data class LoginRequired(val quotaContext: MembershipQuotaContext? = null) : MembershipEntitlementResult
    data object UpgradeRequired : MembershipEntitlementResult
    data class QuotaExceeded(val quotaContext: MembershipQuotaContext) : MembershipEntitlementResult
    data class CheckFailed(val message: String) : MembershipEntitlementResult
}

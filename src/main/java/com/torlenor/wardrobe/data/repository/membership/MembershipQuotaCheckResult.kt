/*
 * The three outcomes of a creation quota check: allowed, limit reached with a prompt to show, or
 * failed with a message.
 */
package com.torlenor.wardrobe.data.repository.membership

sealed interface MembershipQuotaCheckResult {
    data object Allowed : MembershipQuotaCheckResult

    data class LimitReached(val prompt: MembershipQuotaPrompt) : MembershipQuotaCheckResult

    data class CheckFailed(val message: String) : MembershipQuotaCheckResult
}

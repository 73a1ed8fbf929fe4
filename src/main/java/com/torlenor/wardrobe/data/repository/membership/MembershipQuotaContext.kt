/*
 * The counts behind a creation that would exceed its type's free limit.
 */
package com.torlenor.wardrobe.data.repository.membership

data class MembershipQuotaContext(
    val creationType: MemberLimitedCreationType,
    val currentCount: Int,
    val pendingCount: Int,
    val freeLimit: Int
)

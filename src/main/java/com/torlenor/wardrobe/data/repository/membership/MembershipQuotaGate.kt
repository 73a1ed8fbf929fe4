/*
 * Wraps MembershipEntitlementService for the three limited creation types and narrows its
 * entitlement results into MembershipQuotaCheckResult. Allowed passes straight through.
 * Login-required and quota-exceeded both become LimitReached, with a prompt copied from the quota
 * context that differs only in requiresLogin. Every other outcome becomes CheckFailed. Wardrobe
 * checks default to one pending creation, while item and match callers must pass a count.
 */
package com.torlenor.wardrobe.data.repository.membership

import android.content.Context
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.localization.localizedString
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * 新增资源前的会员额度闸门，将会员权益校验结果转换为额度检查结果。
 */
@Singleton
class MembershipQuotaGate @Inject constructor(
    private val membershipEntitlementService: MembershipEntitlementService,
    @param:ApplicationContext private val context: Context
) {
    suspend fun checkItemCreationAllowance(pendingCreateCount: Int): MembershipQuotaCheckResult {
        return checkCreationAllowance(
            creationType = MemberLimitedCreationType.ITEM,
            pendingCreateCount = pendingCreateCount
        )
    }

    suspend fun checkMatchCreationAllowance(pendingCreateCount: Int): MembershipQuotaCheckResult {
        return checkCreationAllowance(
            creationType = MemberLimitedCreationType.MATCH,
            pendingCreateCount = pendingCreateCount
        )
    }

    suspend fun checkWardrobeCreationAllowance(pendingCreateCount: Int = 1): MembershipQuotaCheckResult {
        return checkCreationAllowance(
            creationType = MemberLimitedCreationType.WARDROBE,
            pendingCreateCount = pendingCreateCount
        )
    }

    private suspend fun checkCreationAllowance(
        creationType: MemberLimitedCreationType,
        pendingCreateCount: Int
    ): MembershipQuotaCheckResult {
        return when (
            val result = membershipEntitlementService.checkCreationEntitlement(
                creationType = creationType,
                pendingCreateCount = pendingCreateCount
            )
        ) {
            is MembershipEntitlementResult.Allowed -> MembershipQuotaCheckResult.Allowed
            is MembershipEntitlementResult.LoginRequired -> {
                // Only the feature check returns LoginRequired without a quota context; the
                // creation check always attaches one. A missing context is therefore reported as a
                // failed permission check instead of a prompt.
                val quotaContext = result.quotaContext
                    ?: return MembershipQuotaCheckResult.CheckFailed(
                        context.localizedString(R.string.review_membership_permission_check_failed)
                    )
                MembershipQuotaCheckResult.LimitReached(
                    prompt = quotaContext.toPrompt(requiresLogin = true)
                )
            }
            is MembershipEntitlementResult.QuotaExceeded -> MembershipQuotaCheckResult.LimitReached(
                prompt = result.quotaContext.toPrompt(requiresLogin = false)
            )
            // In the service, only the feature check produces UpgradeRequired, so a creation check
            // that ends here becomes a generic permission failure.
            MembershipEntitlementResult.UpgradeRequired -> {
                MembershipQuotaCheckResult.CheckFailed(
                    context.localizedString(R.string.review_membership_permission_check_failed)
                )
            }
            is MembershipEntitlementResult.CheckFailed -> {
                // The service's message is already localized and is passed on unchanged.
                MembershipQuotaCheckResult.CheckFailed(result.message)
            }
        }
    }

    /**
     * Copies all four quota numbers into the prompt and adds the login flag. For example, current
     * 18, pending 3 and limit 20 for a logged-out user give a prompt with those numbers and
     * requiresLogin true.
     */
    private fun MembershipQuotaContext.toPrompt(
        requiresLogin: Boolean
    ): MembershipQuotaPrompt {
        return MembershipQuotaPrompt(
            creationType = creationType,
            currentCount = currentCount,
            pendingCount = pendingCount,
            freeLimit = freeLimit,
            requiresLogin = requiresLogin
        )
    }
}

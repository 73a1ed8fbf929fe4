/*
 * Decides whether the user may create more items, matches or wardrobes, or use a member-only
 * feature. A creation check first reads the active count from the repository for that type. It
 * allows any creation that stays within the type's free limit, and only then consults the
 * membership state provider. A feature check goes straight to the membership state. A failed or
 * unfinished count lookup, or a failed state lookup, becomes a CheckFailed result whose localized
 * text is built from the application context.
 */
package com.torlenor.wardrobe.data.repository.membership

import android.content.Context
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.ItemRepository
import com.torlenor.wardrobe.data.repository.MatchItemRepository
import com.torlenor.wardrobe.data.repository.WardrobeRepository
import com.torlenor.wardrobe.localization.localizedString
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MembershipEntitlementService @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val membershipStateProvider: MembershipStateProvider,
    private val itemRepository: ItemRepository,
    private val matchItemRepository: MatchItemRepository,
    private val wardrobeRepository: WardrobeRepository
) {
    suspend fun checkCreationEntitlement(
        creationType: MemberLimitedCreationType,
        pendingCreateCount: Int
    ): MembershipEntitlementResult {
        // A zero or negative pending count means there is nothing to create, so both the count
        // lookup and the membership lookup are skipped.
        if (pendingCreateCount <= 0) return MembershipEntitlementResult.Allowed

        val currentCount = when (val result = getCurrentCount(creationType)) {
            is DataResult.Success -> result.data
            is DataResult.Error -> {
                // 额度数量无法确认时直接返回校验失败，不在本地继续推断结果。
                return MembershipEntitlementResult.CheckFailed(
                    context.localizedString(
                        R.string.review_membership_count_check_failed,
                        creationType.localizedName()
                    )
                )
            }
            is DataResult.Loading -> {
                // A count that is still loading is not awaited; it is reported as a failure with
                // an in-progress message naming the resource type.
                return MembershipEntitlementResult.CheckFailed(
                    context.localizedString(
                        R.string.review_membership_count_check_in_progress,
                        creationType.localizedName()
                    )
                )
            }
        }

        // 免费额度只限制超过阈值的新增资源；未超过阈值时不触发会员状态判断。
        if (currentCount + pendingCreateCount <= creationType.freeLimit) {
            return MembershipEntitlementResult.Allowed
        }

        // Reaching this point means the total is above the free limit, for example freeLimit 20,
        // currentCount 18 and pending 3 give 21. The context keeps these numbers so callers can
        // show them.
        val quotaContext = MembershipQuotaContext(
            creationType = creationType,
            currentCount = currentCount,
            pendingCount = pendingCreateCount,
            freeLimit = creationType.freeLimit
        )
        val state = membershipStateProvider.getMembershipState()
        // A VIP user passes whatever the counts are. Logged-out users and non-members get results
        // that carry the quota context. A failed state check uses the provider's own message when
        // it has one, otherwise a generic localized message.
        return when (state.status) {
            MembershipStateStatus.VIP -> MembershipEntitlementResult.Allowed
            MembershipStateStatus.LOGGED_OUT -> {
                MembershipEntitlementResult.LoginRequired(quotaContext)
            }
            MembershipStateStatus.NON_MEMBER -> {
                MembershipEntitlementResult.QuotaExceeded(quotaContext)
            }
            MembershipStateStatus.CHECK_FAILED -> {
                MembershipEntitlementResult.CheckFailed(
                    state.errorMessage
                        ?: context.localizedString(R.string.review_membership_state_check_failed)
                )
            }
        }
    }

    /**
     * Ignores resource counts entirely, and every listed feature maps the membership state the
     * same way. Unlike the creation check, LoginRequired here carries no quota context, and a
     * non-member gets UpgradeRequired instead of QuotaExceeded.
     */
    suspend fun checkFeatureEntitlement(
        feature: MemberOnlyFeature
    ): MembershipEntitlementResult {
        val state = membershipStateProvider.getMembershipState()
        return when (feature) {
            MemberOnlyFeature.CLOUD_BACKUP_CREATE,
            MemberOnlyFeature.LOCAL_BACKUP_IMPORT,
            MemberOnlyFeature.ITEM_EXCEL_EXPORT -> {
                when (state.status) {
                    MembershipStateStatus.VIP -> MembershipEntitlementResult.Allowed
                    MembershipStateStatus.LOGGED_OUT -> MembershipEntitlementResult.LoginRequired()
                    MembershipStateStatus.NON_MEMBER -> MembershipEntitlementResult.UpgradeRequired
                    MembershipStateStatus.CHECK_FAILED -> {
                        MembershipEntitlementResult.CheckFailed(
                            state.errorMessage
                                ?: context.localizedString(
                                    R.string.review_membership_state_check_failed
                                )
                        )
                    }
                }
            }
        }
    }

    /**
     * Picks the count source for each type and passes on its Success, Error or Loading wrapper
     * unchanged, so checkCreationEntitlement can turn each state into its own result.
     */
    private suspend fun getCurrentCount(
        creationType: MemberLimitedCreationType
    ): DataResult<Int> {
        return when (creationType) {
            MemberLimitedCreationType.ITEM -> itemRepository.getAllActiveItemCount()
            MemberLimitedCreationType.MATCH -> matchItemRepository.getAllActiveMatchCount()
            MemberLimitedCreationType.WARDROBE -> wardrobeRepository.getWardrobeCount()
        }
    }

    /**
     * Maps each type to a string resource whose localized text is placed into the count-failure
     * messages.
     */
    private fun MemberLimitedCreationType.localizedName(): String {
        val nameRes = when (this) {
            MemberLimitedCreationType.ITEM -> R.string.ui_item
            MemberLimitedCreationType.MATCH -> R.string.title_match
            MemberLimitedCreationType.WARDROBE -> R.string.title_wardrobe
        }
        return context.localizedString(nameRes)
    }
}

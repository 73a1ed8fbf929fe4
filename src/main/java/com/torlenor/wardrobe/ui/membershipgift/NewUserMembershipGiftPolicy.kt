/*
 * Pure checks for the new-user membership gift. One decides whether to check save-invite
 * eligibility, one whether to show the invite, and one whether to show the reward notice. Each
 * returns true only when all of its conditions hold.
 */
package com.torlenor.wardrobe.ui.membershipgift

object NewUserMembershipGiftPolicy {

    fun shouldShowSaveInvite(
        campaignEnabled: Boolean,
        campaignEligible: Boolean,
        campaignId: String,
        durationDays: Int,
        lastShownCampaignId: String?
    ): Boolean {
        // A campaign equal to the last shown id is refused, so each campaign is offered once. A
        // null last id never matches, and a blank id or zero days also refuses.
        return campaignEnabled &&
            campaignEligible &&
            campaignId.isNotBlank() &&
            durationDays > 0 &&
            campaignId != lastShownCampaignId
    }

    fun shouldCheckSaveInviteEligibility(
        supportsDomesticAccount: Boolean,
        isLoggedIn: Boolean,
        isFirstSavedItem: Boolean
    ): Boolean {
        return supportsDomesticAccount &&
            !isLoggedIn &&
            isFirstSavedItem
    }

    fun shouldShowRewardNotice(
        supportsDomesticAccount: Boolean,
        rewardGranted: Boolean
    ): Boolean {
        return supportsDomesticAccount && rewardGranted
    }
}

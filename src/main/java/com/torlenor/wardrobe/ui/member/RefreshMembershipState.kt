package com.torlenor.wardrobe.ui.member

/**
 * Suspends until the store refresh finishes, and only then invalidates the cached membership
 * state.
 */
internal suspend fun MemberActivity.refreshMembershipState() {
    storeMembershipService.refresh()
    membershipStateProvider.invalidateCache()
}

/*
 * Suspends while collecting, handing every emitted state to renderStoreMembership.
 */
package com.torlenor.wardrobe.ui.member

/**
 * 收集 Google Play 会员状态流。
 */
internal suspend fun MemberActivity.observeStoreMembershipState() {
    storeMembershipService.uiState.collect(StoreMembershipRenderCollector(this))
}

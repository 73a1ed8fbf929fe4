package com.torlenor.wardrobe.ui.member

/**
 * 收集 Google Play 一次性事件。
 *
 * 目的：处理提示和购买完成。
 */
internal suspend fun MemberActivity.observeStoreMembershipEvents() {
    // Suspends for as long as the event flow is being collected.
    storeMembershipService.events.collect(StoreMembershipEventCollector(this))
}

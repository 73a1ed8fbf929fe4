/*
 * Suspends while collecting view-model events, each handled by MemberUiEventCollector.
 */
package com.torlenor.wardrobe.ui.member

internal suspend fun MemberActivity.observeViewModelEvents() {
    viewModel.events.collect(MemberUiEventCollector(this))
}

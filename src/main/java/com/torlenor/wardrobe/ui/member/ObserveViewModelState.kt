/*
 * Suspends while collecting view-model state and renders each value on the activity.
 */
package com.torlenor.wardrobe.ui.member

internal suspend fun MemberActivity.observeViewModelState() {
    viewModel.uiState.collect(MemberUiStateCollector(this))
}

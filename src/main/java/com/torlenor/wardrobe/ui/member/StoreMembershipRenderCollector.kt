/*
 * Adapts the store's membership UI state stream to the activity, passing each emitted value to
 * renderStoreMembership unchanged.
 */
package com.torlenor.wardrobe.ui.member

import com.torlenor.wardrobe.data.repository.membership.StoreMembershipUiState

import kotlinx.coroutines.flow.FlowCollector

internal class StoreMembershipRenderCollector(
    private val activity: MemberActivity
) : FlowCollector<StoreMembershipUiState> {
    override suspend fun emit(value: StoreMembershipUiState) {
        activity.renderStoreMembership(value)
    }
}

/*
 * Forwards every state emission to the activity's render, one full state at a time.
 */
package com.torlenor.wardrobe.ui.member

import kotlinx.coroutines.flow.FlowCollector

internal class MemberUiStateCollector(
    private val activity: MemberActivity
) : FlowCollector<MemberUiState> {
    override suspend fun emit(value: MemberUiState) {
        activity.render(value)
    }
}

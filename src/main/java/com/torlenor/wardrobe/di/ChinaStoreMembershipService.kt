/*
 * A StoreMembershipService that reports it does not manage membership. Its state stays fixed at a
 * default StoreMembershipUiState, its event flow completes without emitting, and purchase launches
 * are refused.
 */
package com.torlenor.wardrobe.di

import android.app.Activity

import com.torlenor.wardrobe.data.repository.membership.StoreMembershipEvent
import com.torlenor.wardrobe.data.repository.membership.StoreMembershipRefreshResult
import com.torlenor.wardrobe.data.repository.membership.StoreMembershipService
import com.torlenor.wardrobe.data.repository.membership.StoreMembershipUiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow

/**
 * 不管理会员的商店服务：状态固定为默认值，不发出事件，也不支持购买
 */
internal object ChinaStoreMembershipService : StoreMembershipService {
    override val managesMembership: Boolean = false
    override val uiState: StateFlow<StoreMembershipUiState> = MutableStateFlow(StoreMembershipUiState())
    override val events: Flow<StoreMembershipEvent> = emptyFlow<StoreMembershipEvent>()

    /**
     * Refresh does no work and reports success with the entitlement taken from the unchanging
     * default state.
     */
    override suspend fun refresh(): StoreMembershipRefreshResult {
        return StoreMembershipRefreshResult.Success(uiState.value.entitlement)
    }

    /**
     * Returns false for every plan code without using the activity.
     */
    override fun launchPurchase(activity: Activity, planCode: String): Boolean = false
}

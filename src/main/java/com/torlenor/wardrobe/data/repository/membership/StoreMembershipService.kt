/*
 * Defines a store-backed membership source: UI state as a StateFlow, one-off events as a separate
 * Flow, a suspending refresh, and a purchase launcher that needs an Activity.
 */
package com.torlenor.wardrobe.data.repository.membership

import android.app.Activity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface StoreMembershipService {
    val managesMembership: Boolean

    val uiState: StateFlow<StoreMembershipUiState>

    val events: Flow<StoreMembershipEvent>

    suspend fun refresh(): StoreMembershipRefreshResult

    fun launchPurchase(activity: Activity, planCode: String): Boolean
}

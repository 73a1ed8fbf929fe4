/*
 * Immutable snapshot of membership state for the UI; every field has a default, so a bare instance
 * is idle, empty and error-free.
 */
package com.torlenor.wardrobe.data.repository.membership

data class StoreMembershipUiState(
    val products: List<StoreMembershipProduct> = emptyList(),
    val entitlement: StoreMembershipEntitlement = StoreMembershipEntitlement(),
    val isRefreshing: Boolean = false,
    val isPurchasing: Boolean = false,
    val errorMessage: String? = null,
)

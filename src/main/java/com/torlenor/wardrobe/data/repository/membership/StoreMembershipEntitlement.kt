/*
 * Store-reported entitlement; the provider reads isVip, isPermanent and expiryTime from it.
 */
package com.torlenor.wardrobe.data.repository.membership

data class StoreMembershipEntitlement(
    val isVip: Boolean = false,
    val isPermanent: Boolean = false,
    val productId: String? = null,
    val expiryTime: String? = null,
    val subscriptionState: String? = null
)

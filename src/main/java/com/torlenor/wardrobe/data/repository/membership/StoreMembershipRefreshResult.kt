/*
 * Models the outcome of a membership refresh as either the resulting entitlement or a failure
 * message.
 */
package com.torlenor.wardrobe.data.repository.membership

sealed interface StoreMembershipRefreshResult {
    data class Success(
        val entitlement: StoreMembershipEntitlement,
    ) : StoreMembershipRefreshResult

    data class Failure(
        val message: String,
    ) : StoreMembershipRefreshResult
}

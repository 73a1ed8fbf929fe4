/*
 * Outcome of a membership check, each with its own cache lifetime.
 */
package com.torlenor.wardrobe.data.repository.membership

enum class MembershipStateStatus {
    LOGGED_OUT,
    NON_MEMBER,
    VIP,
    CHECK_FAILED
}

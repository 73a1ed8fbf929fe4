/*
 * Holds what the account center screen shows, plus its loading flags.
 */
package com.torlenor.wardrobe.ui.auth

data class AccountCenterUiState(
    val isLoading: Boolean = false,
    val isLoggingOut: Boolean = false,
    val memberStatus: String = "",
    val email: String = "",
    val deviceCount: Int = 0
)

/*
 * Holds the change-email screen state: bound and masked email, loading and submitting flags, and
 * per-code sending countdowns.
 */
package com.torlenor.wardrobe.ui.auth

data class ChangeEmailUiState(
    val boundEmail: String = "",
    val maskedEmail: String = "",
    val isLoadingEmail: Boolean = false,
    val isSubmitting: Boolean = false,
    val isSendingCurrentCode: Boolean = false,
    val currentCodeSecondsRemaining: Int = 0,
    val isSendingNewCode: Boolean = false,
    val newCodeSecondsRemaining: Int = 0,
)

/*
 * Immutable state for deleting an account, whose defaults give empty emails, no loading flags and
 * zero seconds.
 */
package com.torlenor.wardrobe.ui.auth

data class DeleteAccountUiState(
    val boundEmail: String = "",
    val maskedEmail: String = "",
    val isLoadingEmail: Boolean = false,
    val isSubmitting: Boolean = false,
    val isSendingCode: Boolean = false,
    val secondsRemaining: Int = 0
)

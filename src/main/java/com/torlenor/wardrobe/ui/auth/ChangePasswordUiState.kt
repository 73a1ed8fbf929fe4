/*
 * Holds whether a password change request is in flight.
 */
package com.torlenor.wardrobe.ui.auth

data class ChangePasswordUiState(
    val isSubmitting: Boolean = false,
)

/*
 * Holds the auth form's submitting flag and prefilled credentials.
 */
package com.torlenor.wardrobe.ui.auth

data class AuthUiState(
    val isSubmitting: Boolean = false,
    val prefillEmail: String = "",
    val prefillPassword: String = ""
)

/*
 * Form state of the email-code screen; the defaults describe an idle form with no countdown
 * running.
 */
package com.torlenor.wardrobe.ui.auth

data class EmailCodeAuthUiState(
    val isSendingCode: Boolean = false,
    val secondsRemaining: Int = 0,
    val isSubmitting: Boolean = false
)

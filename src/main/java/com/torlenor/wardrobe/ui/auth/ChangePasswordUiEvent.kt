/*
 * One-off events for the change-password screen: a plain toast, or success with its message.
 */
package com.torlenor.wardrobe.ui.auth

import com.torlenor.wardrobe.ui.common.UiText

sealed interface ChangePasswordUiEvent {
    data class ShowToast(val message: UiText) : ChangePasswordUiEvent
    data class PasswordChanged(val message: UiText) : ChangePasswordUiEvent
}

/*
 * Events for the email change screen: a toast, or success with its message.
 */
package com.torlenor.wardrobe.ui.auth

import com.torlenor.wardrobe.ui.common.UiText

sealed interface ChangeEmailUiEvent {
    data class ShowToast(val message: UiText) : ChangeEmailUiEvent
    data class EmailChanged(val message: UiText) : ChangeEmailUiEvent
}

/*
 * One-off events for the account deletion screen: a plain toast, or deletion success with its
 * message.
 */
package com.torlenor.wardrobe.ui.auth

import com.torlenor.wardrobe.ui.common.UiText

sealed interface DeleteAccountUiEvent {
    data class ShowToast(val message: UiText) : DeleteAccountUiEvent
    data class AccountDeleted(val message: UiText) : DeleteAccountUiEvent
}

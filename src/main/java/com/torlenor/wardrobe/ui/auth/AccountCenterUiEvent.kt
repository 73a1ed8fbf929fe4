/*
 * Events for the account screen, each with text: a toast or a logout.
 */
package com.torlenor.wardrobe.ui.auth

import com.torlenor.wardrobe.ui.common.UiText

sealed interface AccountCenterUiEvent {
    data class ShowToast(val message: UiText) : AccountCenterUiEvent
    data class LoggedOut(val message: UiText) : AccountCenterUiEvent
}

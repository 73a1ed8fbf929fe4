/*
 * Events for the sign-in screen, each carrying text: a toast, a device-limit dialog, or
 * completion.
 */
package com.torlenor.wardrobe.ui.auth

import com.torlenor.wardrobe.ui.common.UiText

sealed interface AuthUiEvent {
    data class ShowToast(val message: UiText) : AuthUiEvent
    data class ShowDeviceLimitDialog(val message: UiText) : AuthUiEvent
    data class AuthCompleted(val message: UiText) : AuthUiEvent
}

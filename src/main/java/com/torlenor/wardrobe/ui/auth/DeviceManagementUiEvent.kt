/*
 * Defines the one-shot events the device screen receives: a request to confirm an unbind, a toast
 * message, and navigation back to sign-in with a message.
 */
package com.torlenor.wardrobe.ui.auth

import com.torlenor.wardrobe.data.network.models.UserDeviceInfo
import com.torlenor.wardrobe.ui.common.UiText

sealed interface DeviceManagementUiEvent {
    data class ConfirmUnbind(val device: UserDeviceInfo) : DeviceManagementUiEvent
    data class ShowToast(val message: UiText) : DeviceManagementUiEvent
    data class NavigateToAuth(val message: UiText) : DeviceManagementUiEvent
}

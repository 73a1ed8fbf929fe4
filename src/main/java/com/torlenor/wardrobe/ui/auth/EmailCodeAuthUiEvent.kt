/*
 * One-off outcomes of the email-code flows, each carrying a UiText message; success events also
 * carry what the next step needs, such as the email address, the remembered password or an
 * optional registration reward.
 */
package com.torlenor.wardrobe.ui.auth

import com.torlenor.wardrobe.data.network.models.RegistrationRewardResponse
import com.torlenor.wardrobe.ui.common.UiText

sealed interface EmailCodeAuthUiEvent {
    data class ShowToast(val message: UiText) : EmailCodeAuthUiEvent
    data class RegisterCompleted(val message: UiText, val registrationReward: RegistrationRewardResponse?) : EmailCodeAuthUiEvent
    data class PasswordResetCompleted(val message: UiText, val email: String, val rememberedPassword: String) : EmailCodeAuthUiEvent
    data class DeviceResetCompleted(val message: UiText, val email: String) : EmailCodeAuthUiEvent
}

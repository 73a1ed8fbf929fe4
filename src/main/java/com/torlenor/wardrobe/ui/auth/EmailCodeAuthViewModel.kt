/*
 * Runs the email verification-code flows for sign-up, password reset and device reset. It asks
 * AuthRepository to send or check codes, publishes progress flags and a resend countdown through a
 * StateFlow, and emits one-shot toasts or completion events through a buffered channel. Both send
 * methods do nothing while a send is in flight or the countdown is above zero. A successful send
 * starts the countdown from the server's interval. Password reset and device reset share submit,
 * which sets isSubmitting around the request, while register handles its own result.
 */
package com.torlenor.wardrobe.ui.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.network.NetworkResult
import com.torlenor.wardrobe.data.repository.auth.AuthRepository
import com.torlenor.wardrobe.ui.common.UiText
import com.torlenor.wardrobe.ui.common.asUiTextOr
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class EmailCodeAuthViewModel @Inject constructor(
    private val authRepository: AuthRepository,
) : ViewModel() {
    /**
     * Every change goes through update, which applies its lambda atomically, so the countdown
     * coroutine and a request coroutine can each write their own field without losing the other's
     * write.
     */
    private val _uiState = MutableStateFlow(EmailCodeAuthUiState())
    val uiState: StateFlow<EmailCodeAuthUiState> = _uiState.asStateFlow()

    /**
     * The buffer holds events sent while no collector is active. receiveAsFlow hands each event to
     * only one collector, so a toast is shown once rather than replayed.
     */
    private val _events = Channel<EmailCodeAuthUiEvent>(Channel.BUFFERED)
    val events: Flow<EmailCodeAuthUiEvent> = _events.receiveAsFlow()
    /**
     * Kept so that a new countdown can cancel the one still running.
     */
    private var countdownJob: Job? = null

    fun sendCode(email: String, scene: AuthRepository.EmailCodeScene) {
        // Guard against repeat sends: with secondsRemaining at 45, or a send still pending, the
        // call returns at once.
        if (_uiState.value.isSendingCode || _uiState.value.secondsRemaining > 0) return
        viewModelScope.launch {
            _uiState.update { it.copy(isSendingCode = true) }
            when (val result = authRepository.sendEmailCode(email, scene)) {
                is NetworkResult.Success -> {
                    _uiState.update { it.copy(isSendingCode = false) }
                    // A null interval from the server falls back to 60 seconds of lockout.
                    startCountdown(result.data.resendIntervalSeconds ?: 60)
                    sendEvent(EmailCodeAuthUiEvent.ShowToast(result.data.message.asUiTextOr(R.string.ui_code_sent)))
                }

                is NetworkResult.Error -> {
                    _uiState.update { it.copy(isSendingCode = false) }
                    // Errors pass through formatDeviceResetError, so a 404 shows the
                    // device-reset-unavailable text. Other codes show the server message, with
                    // send-failed as the default.
                    sendEvent(EmailCodeAuthUiEvent.ShowToast(formatDeviceResetError(result.code, result.message, R.string.ui_code_send_failed)))
                }

                is NetworkResult.Loading -> Unit
            }
        }
    }

    fun sendDeviceResetCode(email: String) {
        if (_uiState.value.isSendingCode || _uiState.value.secondsRemaining > 0) return
        viewModelScope.launch {
            _uiState.update { it.copy(isSendingCode = true) }
            when (val result = authRepository.sendDeviceResetCode(email)) {
                is NetworkResult.Success -> {
                    _uiState.update { it.copy(isSendingCode = false) }
                    startCountdown(result.data.resendIntervalSeconds ?: 60)
                    sendEvent(EmailCodeAuthUiEvent.ShowToast(result.data.message.asUiTextOr(R.string.ui_code_sent)))
                }

                is NetworkResult.Error -> {
                    _uiState.update { it.copy(isSendingCode = false) }
                    // Unlike sendCode, this error path ignores the status code and only maps the
                    // server message, with send-failed as the default.
                    sendEvent(
                        EmailCodeAuthUiEvent.ShowToast(
                            result.message.asUiTextOr(R.string.ui_code_send_failed),
                        ),
                    )
                }

                is NetworkResult.Loading -> Unit
            }
        }
    }

    /**
     * Handled outside submit because success yields a profile, which carries a display name and a
     * registration reward, instead of a message string.
     */
    fun register(email: String, code: String, password: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(isSubmitting = true) }
            val result = authRepository.register(email, code, password)
            when (result) {
                is NetworkResult.Success -> {
                    _uiState.update { it.copy(isSubmitting = false) }
                    val profile = result.data
                    // A blank display name falls back to the generic login text. A name such as
                    // "Ana" fills the registration message's argument.
                    val message = profile.displayName.takeIf(String::isNotBlank)?.let {
                        UiText.StringResource(R.string.ui_registration_succeeded, listOf(it))
                    } ?: UiText.StringResource(R.string.ui_login_succeeded)
                    sendEvent(EmailCodeAuthUiEvent.RegisterCompleted(message, result.data.registrationReward))
                }
                is NetworkResult.Error -> {
                    _uiState.update { it.copy(isSubmitting = false) }
                    sendEvent(EmailCodeAuthUiEvent.ShowToast(result.message.asUiTextOr(R.string.ui_registration_failed)))
                }
                is NetworkResult.Loading -> Unit
            }
        }
    }

    /**
     * The email and password go back in the completion event along with the server message.
     */
    fun resetPassword(email: String, code: String, password: String) {
        submit(
            request = { authRepository.resetPassword(email, code, password) },
            onSuccess = { message ->
                sendEvent(
                    EmailCodeAuthUiEvent.PasswordResetCompleted(
                        message = message.asUiTextOr(R.string.ui_password_reset_succeeded),
                        email = email,
                        rememberedPassword = password,
                    ),
                )
            },
            defaultError = R.string.ui_password_reset_failed,
        )
    }

    /**
     * isDeviceReset lets submit treat a 404 as a missing device-reset endpoint.
     */
    fun confirmDeviceReset(email: String, code: String) {
        submit(
            request = { authRepository.confirmDeviceReset(email, code) },
            onSuccess = { message ->
                sendEvent(
                    EmailCodeAuthUiEvent.DeviceResetCompleted(
                        message = message.asUiTextOr(R.string.ui_device_reset_succeeded),
                        email = email,
                    ),
                )
            },
            defaultError = R.string.ui_device_reset_failed,
            isDeviceReset = true,
        )
    }

    /**
     * The request's String result is the server message. onSuccess turns it into an event, using
     * its own default text.
     */
    private fun submit(
        request: suspend () -> NetworkResult<String>,
        onSuccess: (String) -> Unit,
        defaultError: Int,
        isDeviceReset: Boolean = false,
    ) {
        viewModelScope.launch {
            _uiState.update { it.copy(isSubmitting = true) }
            when (val result = request()) {
                is NetworkResult.Success -> {
                    _uiState.update { it.copy(isSubmitting = false) }
                    onSuccess(result.data)
                }
                is NetworkResult.Error -> {
                    _uiState.update { it.copy(isSubmitting = false) }
                    // Example: a device-reset error with code 404 gives the unavailable text. A
                    // 400, or any code from resetPassword, goes through asUiTextOr with
                    // defaultError as the fallback.
                    val message = if (isDeviceReset && result.code == 404) {
                        UiText.StringResource(R.string.ui_device_reset_api_unavailable)
                    } else {
                        result.message.asUiTextOr(defaultError)
                    }
                    sendEvent(EmailCodeAuthUiEvent.ShowToast(message))
                }
                is NetworkResult.Loading -> Unit
            }
        }
    }

    /**
     * Example: seconds = 3 publishes 3, 2 and 1 one second apart, then 0. A value of 0 or less
     * skips the loop and publishes 0 at once.
     */
    private fun startCountdown(seconds: Int = 60) {
        // Cancelling first means two loops never write secondsRemaining at the same time.
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch {
            for (remaining in seconds downTo 1) {
                _uiState.update { it.copy(secondsRemaining = remaining) }
                delay(1000)
            }
            // Reaching 0 lifts the guard in both send methods.
            _uiState.update { it.copy(secondsRemaining = 0) }
        }
    }

    /**
     * trySend never suspends. If the buffer is full, the event is dropped and the result is
     * ignored.
     */
    private fun sendEvent(event: EmailCodeAuthUiEvent) { _events.trySend(event) }

    // A 404 means the server lacks the endpoint; otherwise fall back to the server message.
    private fun formatDeviceResetError(code: Int, message: String?, fallback: Int): UiText {
        if (code == 404) {
            return UiText.StringResource(R.string.ui_device_reset_api_unavailable)
        }
        return message.asUiTextOr(fallback)
    }
}

/*
 * Drives a two-step email change screen: it shows the bound email, sends a verification code to
 * the current address and then to the new one, and submits both codes. It loads the bound email
 * when the view model is created, showing the cached value first and then the server value. Each
 * action sets a busy flag, calls the repository, and clears the flag on both success and error. A
 * successful send starts a countdown that blocks resending to that address until it reaches zero.
 * Lasting state goes out through one StateFlow, and one-off toasts and the change result go out
 * through a buffered channel.
 */
package com.torlenor.wardrobe.ui.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.network.NetworkResult
import com.torlenor.wardrobe.data.repository.auth.AuthRepository
import com.torlenor.wardrobe.extensions.maskEmail
import com.torlenor.wardrobe.ui.common.UiText
import com.torlenor.wardrobe.ui.common.asUiTextOr
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ChangeEmailViewModel @Inject constructor(
    private val authRepository: AuthRepository
) : ViewModel() {

    /**
     * All writes use update with copy, which applies atomically, so coroutines that each change a
     * different field do not erase each other's changes.
     */
    private val _uiState = MutableStateFlow(ChangeEmailUiState())
    val uiState: StateFlow<ChangeEmailUiState> = _uiState.asStateFlow()

    /**
     * With receiveAsFlow, each event reaches one collector once. Because sendEvent uses trySend,
     * an event sent while the buffer is full is dropped instead of suspending the caller.
     */
    private val _events = Channel<ChangeEmailUiEvent>(Channel.BUFFERED)
    val events: Flow<ChangeEmailUiEvent> = _events.receiveAsFlow()

    /**
     * Each address has its own countdown job, so restarting one countdown cancels only its own
     * ticker.
     */
    private var currentCodeCountdownJob: Job? = null
    private var newCodeCountdownJob: Job? = null

    init {
        // The email starts loading as soon as the view model is created.
        loadBoundEmail()
    }

    /**
     * 从当前用户信息拉取已绑定邮箱，失败或为空时回退到本地缓存的邮箱。
     */
    fun loadBoundEmail() {
        // Returns early while an earlier load has the loading flag set.
        if (_uiState.value.isLoadingEmail) return

        // Writing the cached email before the request keeps the field from being empty while the
        // request runs. The same value is the fallback in both outcomes below.
        val cachedEmail = authRepository.getCachedUserEmail()
        if (cachedEmail.isNotBlank()) {
            _uiState.update { state ->
                state.copy(
                    boundEmail = cachedEmail,
                    maskedEmail = cachedEmail.maskEmail()
                )
            }
        }

        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingEmail = true) }
            when (val result = authRepository.getCurrentUser()) {
                is NetworkResult.Success -> {
                    val email = result.data.email?.takeIf { it.isNotBlank() } ?: cachedEmail
                    _uiState.update { state ->
                        state.copy(
                            boundEmail = email,
                            maskedEmail = email.toMaskedEmail(),
                            isLoadingEmail = false
                        )
                    }
                }

                is NetworkResult.Error -> {
                    _uiState.update { state ->
                        state.copy(
                            boundEmail = cachedEmail,
                            maskedEmail = cachedEmail.toMaskedEmail(),
                            isLoadingEmail = false
                        )
                    }
                    // A failure shows a toast only when there is no cached address to display;
                    // with one, the cached address stays and the failure is silent.
                    if (cachedEmail.isBlank()) {
                        sendEvent(
                            ChangeEmailUiEvent.ShowToast(
                                result.message.asUiTextOr(R.string.ui_email_load_failed)
                            )
                        )
                    }
                }

                is NetworkResult.Loading -> Unit
            }
        }
    }

    /**
     * 第一步验证当前邮箱时，需要先向旧邮箱发送验证码。
     */
    fun sendCurrentCode() {
        val state = _uiState.value
        // Resending is blocked while a request is in flight or while the countdown is still above
        // zero.
        if (state.isSendingCurrentCode || state.currentCodeSecondsRemaining > 0) return

        val currentEmail = state.boundEmail
        if (currentEmail.isBlank()) {
            sendEvent(ChangeEmailUiEvent.ShowToast(UiText.StringResource(R.string.ui_account_no_email)))
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(isSendingCurrentCode = true) }
            when (val result = authRepository.sendCurrentEmailChangeCode()) {
                is NetworkResult.Success -> {
                    _uiState.update { it.copy(isSendingCurrentCode = false) }
                    // The resend interval comes from the server and is 60 seconds when it is
                    // absent.
                    startCurrentCodeCountdown(result.data.resendIntervalSeconds ?: 60)
                    sendEvent(ChangeEmailUiEvent.ShowToast(result.data.message.asUiTextOr(R.string.ui_code_sent)))
                }

                is NetworkResult.Error -> {
                    _uiState.update { it.copy(isSendingCurrentCode = false) }
                    sendEvent(ChangeEmailUiEvent.ShowToast(result.message.asUiTextOr(R.string.ui_code_send_failed)))
                }

                is NetworkResult.Loading -> Unit
            }
        }
    }

    /**
     * 第二步向新邮箱发送验证码。
     */
    fun sendNewCode(newEmail: String) {
        val state = _uiState.value
        // Same guard as the first step, but it uses this address's own flag and countdown.
        // newEmail is passed to the repository as given.
        if (state.isSendingNewCode || state.newCodeSecondsRemaining > 0) return

        viewModelScope.launch {
            _uiState.update { it.copy(isSendingNewCode = true) }
            when (val result = authRepository.sendNewEmailChangeCode(newEmail)) {
                is NetworkResult.Success -> {
                    _uiState.update { it.copy(isSendingNewCode = false) }
                    startNewCodeCountdown(result.data.resendIntervalSeconds ?: 60)
                    sendEvent(ChangeEmailUiEvent.ShowToast(result.data.message.asUiTextOr(R.string.ui_code_sent)))
                }

                is NetworkResult.Error -> {
                    _uiState.update { it.copy(isSendingNewCode = false) }
                    sendEvent(ChangeEmailUiEvent.ShowToast(result.message.asUiTextOr(R.string.ui_code_send_failed)))
                }

                is NetworkResult.Loading -> Unit
            }
        }
    }

    /**
     * The current address comes from state, not from the caller, so the bound email must already
     * be loaded.
     */
    fun submit(newEmail: String, currentEmailCode: String, newEmailCode: String) {
        val currentEmail = _uiState.value.boundEmail
        if (currentEmail.isBlank()) {
            sendEvent(ChangeEmailUiEvent.ShowToast(UiText.StringResource(R.string.ui_account_no_email)))
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(isSubmitting = true) }
            when (val result = authRepository.changeEmail(currentEmail, newEmail, currentEmailCode, newEmailCode)) {
                is NetworkResult.Success -> {
                    val normalizedEmail = newEmail.trim()
                    _uiState.update { state ->
                        state.copy(
                            boundEmail = normalizedEmail,
                            maskedEmail = normalizedEmail.toMaskedEmail(),
                            isSubmitting = false
                        )
                    }
                    // The success result is its own event type, which lets the screen react in
                    // more ways than a toast.
                    sendEvent(ChangeEmailUiEvent.EmailChanged(result.data.asUiTextOr(R.string.ui_email_changed)))
                }

                is NetworkResult.Error -> {
                    _uiState.update { it.copy(isSubmitting = false) }
                    sendEvent(ChangeEmailUiEvent.ShowToast(result.message.asUiTextOr(R.string.ui_email_change_failed)))
                }

                is NetworkResult.Loading -> Unit
            }
        }
    }

    /**
     * For seconds = 3, the field becomes 3, 2 and 1 one second apart, then 0. Cancelling the old
     * job first stops two tickers from writing the same field.
     */
    private fun startCurrentCodeCountdown(seconds: Int) {
        currentCodeCountdownJob?.cancel()
        currentCodeCountdownJob = viewModelScope.launch {
            for (second in seconds downTo 1) {
                _uiState.update { it.copy(currentCodeSecondsRemaining = second) }
                delay(1000)
            }
            // Zero re-enables resending. If seconds is 0 or less, the loop does not run and only 0
            // is written.
            _uiState.update { it.copy(currentCodeSecondsRemaining = 0) }
        }
    }

    /**
     * Same as the current-address countdown, but it writes newCodeSecondsRemaining.
     */
    private fun startNewCodeCountdown(seconds: Int) {
        newCodeCountdownJob?.cancel()
        newCodeCountdownJob = viewModelScope.launch {
            for (second in seconds downTo 1) {
                _uiState.update { it.copy(newCodeSecondsRemaining = second) }
                delay(1000)
            }
            _uiState.update { it.copy(newCodeSecondsRemaining = 0) }
        }
    }

    private fun sendEvent(event: ChangeEmailUiEvent) {
        // trySend does not suspend, so this works from non-suspending callers such as the
        // blank-email checks.
        _events.trySend(event)
    }

    /**
     * A blank value maps to an empty string instead of being passed to maskEmail.
     */
    private fun String.toMaskedEmail(): String {
        if (isBlank()) return ""
        return this.maskEmail()
    }
}

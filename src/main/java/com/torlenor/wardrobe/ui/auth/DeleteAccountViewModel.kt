/*
 * Runs an account-deletion screen. It shows the bound email at once from the cache, then refreshes
 * it from the server. It sends a verification code and starts a resend countdown, then submits the
 * deletion with that email and the code the user typed. Screen state lives in one StateFlow the UI
 * observes, and one-shot toasts and the deletion result go through a buffered channel. Each action
 * runs in viewModelScope and clears its busy flag on both success and error, while Loading results
 * are ignored.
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
class DeleteAccountViewModel @Inject constructor(
    private val authRepository: AuthRepository
) : ViewModel() {
    private val _uiState = MutableStateFlow(DeleteAccountUiState())
    val uiState: StateFlow<DeleteAccountUiState> = _uiState.asStateFlow()

    /**
     * Each event reaches a single collector once. The buffer keeps events sent before the UI
     * starts collecting, up to its capacity.
     */
    private val _events = Channel<DeleteAccountUiEvent>(Channel.BUFFERED)
    val events: Flow<DeleteAccountUiEvent> = _events.receiveAsFlow()
    /**
     * Keeps the running countdown so that starting a new one cancels the old one first.
     */
    private var countdownJob: Job? = null

    init {
        loadBoundEmail()
    }

    fun loadBoundEmail() {
        if (_uiState.value.isLoadingEmail) return
        // The cached address fills the state before the network call, so the masked email appears
        // right away.
        val cachedEmail = authRepository.getCachedUserEmail()
        if (cachedEmail.isNotBlank()) {
            _uiState.update {
                it.copy(
                    boundEmail = cachedEmail,
                    maskedEmail = maskEmail(cachedEmail)
                )
            }
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingEmail = true) }
            when (val result = authRepository.getCurrentUser()) {
                is NetworkResult.Success -> {
                    // A null or blank server email falls back to the cached one, so a good cache
                    // is never replaced with an empty value.
                    val email = result.data.email?.takeIf { it.isNotBlank() } ?: cachedEmail
                    _uiState.update {
                        it.copy(
                            isLoadingEmail = false,
                            boundEmail = email,
                            maskedEmail = maskEmail(email)
                        )
                    }
                }

                is NetworkResult.Error -> {
                    _uiState.update {
                        it.copy(
                            isLoadingEmail = false,
                            boundEmail = cachedEmail,
                            maskedEmail = maskEmail(cachedEmail)
                        )
                    }
                    // A toast appears only when there is no cached address to fall back on.
                    // Otherwise the cached email stays and the failure is silent.
                    if (cachedEmail.isBlank()) {
                        sendEvent(
                            DeleteAccountUiEvent.ShowToast(
                                result.message.asUiTextOr(R.string.ui_email_load_failed)
                            )
                        )
                    }
                }

                is NetworkResult.Loading -> Unit
            }
        }
    }

    fun sendCode() {
        // Blocks a resend while a request is in flight or while the countdown is still above zero.
        if (_uiState.value.isSendingCode || _uiState.value.secondsRemaining > 0) return
        if (_uiState.value.boundEmail.isBlank()) {
            sendEvent(DeleteAccountUiEvent.ShowToast(UiText.StringResource(R.string.ui_account_no_email)))
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isSendingCode = true) }
            when (val result = authRepository.sendDeleteAccountCode()) {
                is NetworkResult.Success -> {
                    _uiState.update { it.copy(isSendingCode = false) }
                    // When the server gives no interval, the countdown uses 60 seconds.
                    startCountdown(result.data.resendIntervalSeconds ?: 60)
                    sendEvent(
                        DeleteAccountUiEvent.ShowToast(
                            result.data.message.asUiTextOr(R.string.ui_code_sent)
                        )
                    )
                }

                is NetworkResult.Error -> {
                    _uiState.update { it.copy(isSendingCode = false) }
                    sendEvent(
                        DeleteAccountUiEvent.ShowToast(
                            result.message.asUiTextOr(R.string.ui_code_send_failed)
                        )
                    )
                }

                is NetworkResult.Loading -> Unit
            }
        }
    }

    fun deleteAccount(emailCode: String) {
        // Reads the email shown at call time. The code is passed on as given.
        val boundEmail = _uiState.value.boundEmail
        if (boundEmail.isBlank()) {
            sendEvent(DeleteAccountUiEvent.ShowToast(UiText.StringResource(R.string.ui_account_no_email)))
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isSubmitting = true) }
            when (val result = authRepository.deleteAccount(email = boundEmail, emailCode = emailCode)) {
                is NetworkResult.Success -> {
                    _uiState.update { it.copy(isSubmitting = false) }
                    // Success emits AccountDeleted with the server's message, or the default text
                    // if that message is missing.
                    sendEvent(
                        DeleteAccountUiEvent.AccountDeleted(
                            result.data.asUiTextOr(R.string.ui_account_deleted)
                        )
                    )
                }

                is NetworkResult.Error -> {
                    _uiState.update { it.copy(isSubmitting = false) }
                    sendEvent(
                        DeleteAccountUiEvent.ShowToast(
                            result.message.asUiTextOr(R.string.ui_account_delete_failed)
                        )
                    )
                }

                is NetworkResult.Loading -> Unit
            }
        }
    }

    /**
     * Counts down from seconds to 1, holding each value for one second, then sets 0, which allows
     * sendCode again. For example, seconds = 3 shows 3, 2 and 1, then 0 about three seconds later.
     * Zero or a negative value skips the loop and sets 0 at once.
     */
    private fun startCountdown(seconds: Int = 60) {
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch {
            for (i in seconds downTo 1) {
                _uiState.update { it.copy(secondsRemaining = i) }
                delay(1000)
            }
            _uiState.update { it.copy(secondsRemaining = 0) }
        }
    }

    private fun sendEvent(event: DeleteAccountUiEvent) {
        // Sends without suspending, and the result is not checked.
        _events.trySend(event)
    }

    private fun maskEmail(email: String): String {
        if (email.isBlank()) return ""
        val atIndex = email.indexOf('@')
        // An address with no '@', or with '@' as its first or last character, is returned
        // unmasked. Past this check the local part has at least one character, so first() has a
        // character to read.
        if (atIndex <= 0 || atIndex == email.lastIndex) return email
        val localPart = email.substring(0, atIndex)
        val domain = email.substring(atIndex)
        val maskedLocal = when {
            localPart.length <= 1 -> localPart.first() + "***"
            localPart.length == 2 -> localPart.first() + "*" + localPart.last()
            else -> localPart.first() + "***" + localPart.last()
        }
        return maskedLocal + domain
    }
}

/*
 * Drives the login screen. submitLogin runs the repository login in viewModelScope and turns the
 * result into state and one-off events. uiState holds the submitting flag and the email and
 * password used to prefill the form, seeded from the repository's saved values. Toasts, dialogs
 * and completion go through a buffered channel, so each event is handled once rather than replayed
 * like state.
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
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

@HiltViewModel
class AuthViewModel @Inject constructor(
    private val authRepository: AuthRepository,
) : ViewModel() {

    /**
     * Saved credentials are read only once, when the view model is built; after that the prefill
     * changes only on a successful login or through applyPrefill.
     */
    private val _uiState = MutableStateFlow(
        AuthUiState(
            isSubmitting = false,
            prefillEmail = authRepository.getSavedEmail(),
            prefillPassword = authRepository.getSavedPassword(),
        )
    )
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    /**
     * A channel instead of a StateFlow, so receiveAsFlow gives each event to a single collector,
     * and events sent while nobody collects wait in the buffer.
     */
    private val _events = Channel<AuthUiEvent>(Channel.BUFFERED)
    val events: Flow<AuthUiEvent> = _events.receiveAsFlow()

    fun submitLogin(email: String, password: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(isSubmitting = true) }
            when (val result = authRepository.login(email = email, password = password)) {
                is NetworkResult.Success -> {
                    // On success, the submitted credentials become the new prefill values.
                    _uiState.update {
                        it.copy(
                            isSubmitting = false,
                            prefillEmail = email,
                            prefillPassword = password,
                        )
                    }
                    // A blank nickname counts as none: data of "  " gives the plain success
                    // string, while "abc" gives the welcome string with "abc" as its argument.
                    val nickname = result.data.takeIf { it.isNotBlank() }
                    val text = if (nickname != null) {
                        UiText.StringResource(R.string.ui_login_succeeded_welcome, listOf(nickname))
                    } else {
                        UiText.StringResource(R.string.ui_login_succeeded)
                    }
                    sendEvent(AuthUiEvent.AuthCompleted(text))
                }

                is NetworkResult.Error -> {
                    _uiState.update { it.copy(isSubmitting = false) }
                    // A 409 from login opens the device-limit dialog; every other error code
                    // becomes a toast.
                    if (result.code == 409) {
                        sendEvent(
                            AuthUiEvent.ShowDeviceLimitDialog(
                                message = result.message.asUiTextOr(R.string.ui_device_limit_message),
                            )
                        )
                    } else {
                        sendEvent(AuthUiEvent.ShowToast(result.message.asUiTextOr(R.string.ui_login_failed_retry)))
                    }
                }

                NetworkResult.Loading -> Unit
            }
        }
    }

    fun applyPrefill(email: String, password: String) {
        _uiState.update {
            it.copy(prefillEmail = email, prefillPassword = password)
        }
    }

    private fun sendEvent(event: AuthUiEvent) {
        // trySend never suspends; if the buffer is full, the event is dropped and the failed
        // result is ignored.
        _events.trySend(event)
    }
}

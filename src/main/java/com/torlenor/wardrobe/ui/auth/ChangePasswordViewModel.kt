/*
 * Drives the change-password screen. submit sends the current, new and confirmation passwords to
 * the repository in viewModelScope, with isSubmitting raised while the call runs. Success and
 * error both clear the flag, then emit one event through a buffered channel collected as a flow:
 * PasswordChanged or ShowToast. The three passwords are not checked here; they pass to the
 * repository as given.
 */
package com.torlenor.wardrobe.ui.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.network.NetworkResult
import com.torlenor.wardrobe.data.repository.auth.AuthRepository
import com.torlenor.wardrobe.ui.common.asUiTextOr
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ChangePasswordViewModel @Inject constructor(
    private val authRepository: AuthRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(ChangePasswordUiState())
    val uiState: StateFlow<ChangePasswordUiState> = _uiState.asStateFlow()

    /**
     * Buffered so that an event sent before the screen starts collecting is kept until it is
     * collected.
     */
    private val _events = Channel<ChangePasswordUiEvent>(Channel.BUFFERED)
    val events: Flow<ChangePasswordUiEvent> = _events.receiveAsFlow()

    fun submit(
        currentPassword: String,
        newPassword: String,
        confirmPassword: String,
    ) {
        viewModelScope.launch {
            // The flag is raised before the suspending call so the UI can show progress; the
            // Success and Error branches both reset it before sending their event.
            _uiState.update { it.copy(isSubmitting = true) }
            when (
                val result = authRepository.changePassword(
                    currentPassword = currentPassword,
                    newPassword = newPassword,
                    confirmPassword = confirmPassword,
                )
            ) {
                is NetworkResult.Success -> {
                    _uiState.update { it.copy(isSubmitting = false) }
                    // The success text is built from result.data, with ui_password_changed given
                    // to asUiTextOr as the default string.
                    sendEvent(
                        ChangePasswordUiEvent.PasswordChanged(
                            result.data.asUiTextOr(R.string.ui_password_changed),
                        )
                    )
                }

                is NetworkResult.Error -> {
                    _uiState.update { it.copy(isSubmitting = false) }
                    sendEvent(
                        ChangePasswordUiEvent.ShowToast(
                            result.message.asUiTextOr(R.string.ui_password_change_failed),
                        )
                    )
                }

                NetworkResult.Loading -> Unit
            }
        }
    }

    private fun sendEvent(event: ChangePasswordUiEvent) {
        // trySend does not suspend; if the buffer is full, the event is dropped.
        _events.trySend(event)
    }
}

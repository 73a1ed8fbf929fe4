/*
 * Keeps the list of the user's bound devices and lets the user unbind them through AuthRepository,
 * publishing screen state as a StateFlow and one-shot UI events through a buffered channel.
 * Unbinding takes two calls: requestUnbind emits a confirmation event, and the UI then calls
 * confirmUnbind. processingDeviceId allows only one unbind at a time. Removing the current device
 * clears the session and sends the user to sign-in; removing another device shows a toast and
 * reloads the list.
 */
package com.torlenor.wardrobe.ui.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.network.NetworkResult
import com.torlenor.wardrobe.data.network.models.UserDeviceInfo
import com.torlenor.wardrobe.data.repository.auth.AuthRepository
import com.torlenor.wardrobe.ui.common.UiText
import com.torlenor.wardrobe.ui.common.asUiTextOr
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update

@HiltViewModel
class DeviceManagementViewModel @Inject constructor(
    private val authRepository: AuthRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(DeviceManagementUiState())
    val uiState: StateFlow<DeviceManagementUiState> = _uiState.asStateFlow()

    /**
     * Events go through a channel rather than the state, so each toast or navigation is delivered
     * once and is not replayed when the UI resubscribes.
     */
    private val _events = Channel<DeviceManagementUiEvent>(Channel.BUFFERED)
    val events: Flow<DeviceManagementUiEvent> = _events.receiveAsFlow()

    fun loadDevices(force: Boolean = false) {
        // Skips the call if a load is already running, unless force is set.
        if (_uiState.value.isLoading && !force) return
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            when (val result = authRepository.getCurrentDevices()) {
                is NetworkResult.Success -> {
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            devices = result.data.sortedByDescending(UserDeviceInfo::isCurrentDevice)
                        )
                    }
                }

                is NetworkResult.Error -> {
                    _uiState.update { it.copy(isLoading = false) }
                    sendEvent(
                        DeviceManagementUiEvent.ShowToast(
                            formatDeviceApiError(
                                result.code,
                                result.message,
                                R.string.ui_device_list_load_failed,
                            )
                        )
                    )
                }

                is NetworkResult.Loading -> Unit
            }
        }
    }

    fun requestUnbind(device: UserDeviceInfo) {
        // Ignores the request while another unbind is in progress, so no confirmation can stack on
        // top of a running removal.
        if (_uiState.value.processingDeviceId != null) return
        sendEvent(DeviceManagementUiEvent.ConfirmUnbind(device))
    }

    fun confirmUnbind(device: UserDeviceInfo) {
        if (_uiState.value.processingDeviceId != null) return
        viewModelScope.launch {
            // The id marks which row is busy and also serves as the guard checked by requestUnbind
            // and confirmUnbind.
            _uiState.update { it.copy(processingDeviceId = device.id) }
            when (val result = authRepository.unbindDevice(device.id)) {
                is NetworkResult.Success -> {
                    _uiState.update { it.copy(processingDeviceId = null) }
                    // The session is cleared before the navigation event is sent. The list is not
                    // reloaded, because this device no longer has a session.
                    if (device.isCurrentDevice) {
                        authRepository.clearSessionForRelogin()
                        sendEvent(
                            DeviceManagementUiEvent.NavigateToAuth(
                                result.data.asUiTextOr(R.string.ui_current_device_removed)
                            )
                        )
                    } else {
                        sendEvent(
                            DeviceManagementUiEvent.ShowToast(
                                result.data.asUiTextOr(R.string.ui_device_removed)
                            )
                        )
                        // force is set so the refresh runs even if a load started earlier is still
                        // marked as running.
                        loadDevices(force = true)
                    }
                }

                is NetworkResult.Error -> {
                    // The busy marker is cleared on failure too, so the user can try again.
                    _uiState.update { it.copy(processingDeviceId = null) }
                    sendEvent(
                        DeviceManagementUiEvent.ShowToast(
                            formatDeviceApiError(
                                result.code,
                                result.message,
                                R.string.ui_device_remove_failed,
                            )
                        )
                    )
                }

                is NetworkResult.Loading -> Unit
            }
        }
    }

    private fun sendEvent(event: DeviceManagementUiEvent) {
        // trySend does not suspend, so it can be called from both plain and coroutine code; its
        // result is not checked.
        _events.trySend(event)
    }

    // A 404 means the server does not offer the device endpoints at all.
    private fun formatDeviceApiError(code: Int, message: String, fallback: Int): UiText {
        // Any code other than 404 uses the server's message through asUiTextOr, with the caller's
        // fallback string resource.
        return if (code == 404) {
            UiText.StringResource(R.string.ui_device_api_unavailable)
        } else {
            message.asUiTextOr(fallback)
        }
    }
}

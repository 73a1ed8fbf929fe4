/*
 * Drives the account center screen. `refresh` asks the repositories for the current user, the
 * membership state and the device list, then folds the results into one AccountCenterUiState;
 * failures become one-shot toast events on a channel. `logout` clears the local session, cancels
 * any running refresh, resets the state and emits a LoggedOut event. The UI watches `uiState` for
 * display and collects `events` for messages and navigation.
 */
package com.torlenor.wardrobe.ui.auth

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.network.NetworkResult
import com.torlenor.wardrobe.data.repository.auth.AuthRepository
import com.torlenor.wardrobe.data.repository.membership.MembershipStateProvider
import com.torlenor.wardrobe.data.repository.membership.MembershipStateStatus
import com.torlenor.wardrobe.ui.common.UiText
import com.torlenor.wardrobe.ui.common.asUiTextOr
import com.torlenor.wardrobe.ui.member.localizedMemberStatus

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class AccountCenterViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val membershipStateProvider: MembershipStateProvider,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * Starts with the cached email so the screen shows an address before any network call
     * finishes.
     */
    private val _uiState = MutableStateFlow(
        AccountCenterUiState(
            email = authRepository.getCachedUserEmail()
        )
    )
    val uiState: StateFlow<AccountCenterUiState> = _uiState.asStateFlow()

    /**
     * Events go through a buffered channel read with receiveAsFlow, so each event reaches one
     * collector once and is not replayed the way state is.
     */
    private val _events = Channel<AccountCenterUiEvent>(Channel.BUFFERED)
    val events: Flow<AccountCenterUiEvent> = _events.receiveAsFlow()

    /**
     * Kept so that logout can cancel a refresh that is still running.
     */
    private var refreshJob: Job? = null

    fun refresh() {
        // Ignores calls while a refresh is marked as loading.
        if (_uiState.value.isLoading) return

        refreshJob = viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isLoading = true,
                    email = authRepository.getCachedUserEmail()
                )
            }
            var email = authRepository.getCachedUserEmail()
            // Starts from the current count, so a failed device request keeps the last known
            // number instead of dropping to zero.
            var deviceCount = _uiState.value.deviceCount

            when (val result = authRepository.getCurrentUser()) {
                is NetworkResult.Success -> {
                    // A null or blank server email, such as "  ", falls back to the cached email.
                    email = result.data.email?.takeIf { it.isNotBlank() }
                        ?: authRepository.getCachedUserEmail()
                }

                is NetworkResult.Error -> {
                    // Unauthorized: stop loading with the cached email and skip the rest
                    if (result.code == 401) {
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                isLoggingOut = false,
                                email = email
                            )
                        }
                        // On a 401 the membership and device requests are skipped, so memberStatus
                        // and deviceCount keep their old values.
                        return@launch
                    } else {
                        sendEvent(
                            AccountCenterUiEvent.ShowToast(
                                result.message.asUiTextOr(R.string.ui_account_info_load_failed)
                            )
                        )
                    }
                }

                else -> Unit
            }

            val membershipState = membershipStateProvider.getMembershipState()

            // CHECK_FAILED keeps the status already on screen rather than showing a failure.
            val memberStatus = when (membershipState.status) {
                MembershipStateStatus.LOGGED_OUT,
                MembershipStateStatus.NON_MEMBER,
                MembershipStateStatus.VIP -> {
                    context.localizedMemberStatus(membershipState)
                }
                MembershipStateStatus.CHECK_FAILED -> {
                    _uiState.value.memberStatus
                }
            }

            when (val result = authRepository.getCurrentDevices()) {
                is NetworkResult.Success -> {
                    deviceCount = result.data.size
                }

                is NetworkResult.Error -> {
                    // A 401 stays silent here. A 404 gets its own "device API unavailable"
                    // message, and other errors use the server message or a generic fallback.
                    if (result.code != 401) {
                        sendEvent(
                            AccountCenterUiEvent.ShowToast(
                                if (result.code == 404) {
                                    UiText.StringResource(R.string.ui_device_api_unavailable)
                                } else {
                                    result.message.asUiTextOr(R.string.ui_device_info_load_failed)
                                }
                            )
                        )
                    }
                }

                else -> Unit
            }

            _uiState.update {
                it.copy(
                    isLoading = false,
                    isLoggingOut = false,
                    memberStatus = memberStatus,
                    email = email,
                    deviceCount = deviceCount
                )
            }
        }
    }

    fun logout() {
        // Repeated calls are ignored while a logout is running.
        if (_uiState.value.isLoggingOut) return

        viewModelScope.launch {
            _uiState.update { it.copy(isLoggingOut = true) }

            authRepository.logoutLocally()

            // Cancelling after the local logout stops a pending refresh from writing the old
            // account back over the reset below.
            refreshJob?.cancel()

            _uiState.update {
                it.copy(
                    isLoading = false,
                    isLoggingOut = false,
                    memberStatus = "",
                    email = "",
                    deviceCount = 0
                )
            }

            sendEvent(AccountCenterUiEvent.LoggedOut(UiText.StringResource(R.string.ui_logged_out)))
        }
    }

    private fun sendEvent(event: AccountCenterUiEvent) {
        // trySend does not suspend, so the coroutines never wait for a collector.
        _events.trySend(event)
    }
}

/*
 * Holds the device screen's state: whether the list is loading, which device is being unbound, and
 * the device list.
 */
package com.torlenor.wardrobe.ui.auth

import com.torlenor.wardrobe.data.network.models.UserDeviceInfo

data class DeviceManagementUiState(
    val isLoading: Boolean = false,
    val processingDeviceId: Long? = null,
    val devices: List<UserDeviceInfo> = emptyList()
)

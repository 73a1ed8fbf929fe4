/*
 * Holds the restore-points balance and the amount due to expire next. Every field has a default,
 * so an absent JSON key leaves zero or a null expiry.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

data class CloudBackupRestorePointsResponse(
    @SerializedName("balance") val balance: Int = 0,
    @SerializedName("next_expiring_points") val nextExpiringPoints: Int = 0,
    @SerializedName("next_expires_at") val nextExpiresAt: String? = null,
)

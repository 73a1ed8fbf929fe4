/*
 * Holds the server's restore pricing settings, read from snake_case JSON keys.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so absent keys leave pricing disabled, with zero points and no
 * billing version.
 */
data class CloudBackupRestorePricingResponse(
    @SerializedName("enabled") val enabled: Boolean = false,
    @SerializedName("points_per_tier") val pointsPerTier: Int = 0,
    @SerializedName("current_restore_points") val currentRestorePoints: Int = 0,
    @SerializedName("billing_version") val billingVersion: String? = null,
)

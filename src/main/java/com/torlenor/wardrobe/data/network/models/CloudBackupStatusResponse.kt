/*
 * Bundles a backup record, the coin balance and optional restore points and pricing into one
 * status payload.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

/**
 * Both restore sections are nullable and default to null, so code reading them has to cope with
 * their absence.
 */
data class CloudBackupStatusResponse(
    @SerializedName("backup") val backup: CloudBackupRecordResponse,
    @SerializedName("coins") val coins: CloudCoinBalanceResponse,
    @SerializedName("restore_points")
    val restorePoints: CloudBackupRestorePointsResponse? = null,
    @SerializedName("restore_pricing")
    val restorePricing: CloudBackupRestorePricingResponse? = null,
)

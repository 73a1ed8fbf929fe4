/*
 * Holds the server's priced estimate for restoring a cloud backup, filled by Gson from snake_case
 * JSON keys through @SerializedName.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

/**
 * Gives the restore cost as dedicated points to use and cloud coins to use, next to the coin
 * balance and an enough_balance flag. The estimate token is kept as a plain string, and no field
 * has a default.
 */
data class CloudBackupRestoreEstimateResponse(
    @SerializedName("billing_version") val billingVersion: String,
    @SerializedName("file_size_bytes") val fileSizeBytes: Long,
    @SerializedName("size_tier") val sizeTier: Int,
    @SerializedName("points_per_tier") val pointsPerTier: Int,
    @SerializedName("total_restore_points") val totalRestorePoints: Int,
    @SerializedName("dedicated_points_available") val dedicatedPointsAvailable: Int,
    @SerializedName("dedicated_points_to_use") val dedicatedPointsToUse: Int,
    @SerializedName("cloud_coins_to_use") val cloudCoinsToUse: Int,
    @SerializedName("balance_coins") val balanceCoins: Int,
    @SerializedName("enough_balance") val enoughBalance: Boolean,
    @SerializedName("estimate_token") val estimateToken: String,
)

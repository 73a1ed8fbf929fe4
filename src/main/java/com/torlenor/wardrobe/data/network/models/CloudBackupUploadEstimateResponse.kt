/*
 * Holds the values of one upload estimate response: old and new file sizes, size tiers and their
 * difference, months and remaining days, coin amounts, the coin balance and whether it is enough,
 * later expiry timestamps kept as strings, and bonus restore points. Each @SerializedName names
 * the snake_case JSON key that Gson maps to that property, so renaming a Kotlin property leaves
 * the JSON keys the same.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

/**
 * Five properties are nullable strings defaulting to null; fileSizeBytes, months, totalCoins,
 * balanceCoins and enoughBalance have no default, so any constructor call must pass them, while
 * all the others default to zero or false.
 */
data class CloudBackupUploadEstimateResponse(
    @SerializedName("billing_version")
    val billingVersion: String? = null,
    @SerializedName("file_size_bytes")
    val fileSizeBytes: Long,
    @SerializedName("old_file_size_bytes")
    val oldFileSizeBytes: Long = 0L,
    @SerializedName("size_increase_bytes")
    val sizeIncreaseBytes: Long = 0L,
    @SerializedName("old_size_tier")
    val oldSizeTier: Int = 0,
    @SerializedName("new_size_tier")
    val newSizeTier: Int = 0,
    @SerializedName("tier_diff")
    val tierDiff: Int = 0,
    @SerializedName("tier_diff_waived")
    val tierDiffWaived: Boolean = false,
    @SerializedName("points_per_tier_month")
    val pointsPerTierMonth: Int = 0,
    @SerializedName("overwrite_size_increase_free_bytes")
    val overwriteSizeIncreaseFreeBytes: Long = 0L,
    @SerializedName("months")
    val months: Int,
    @SerializedName("remaining_days")
    val remainingDays: Int = 0,
    @SerializedName("tier_diff_coins")
    val tierDiffCoins: Int = 0,
    @SerializedName("extension_coins")
    val extensionCoins: Int = 0,
    @SerializedName("total_coins")
    val totalCoins: Int,
    @SerializedName("balance_coins")
    val balanceCoins: Int,
    @SerializedName("enough_balance")
    val enoughBalance: Boolean,
    @SerializedName("expires_at_after_payment")
    val expiresAtAfterPayment: String? = null,
    @SerializedName("grace_expires_at_after_payment")
    val graceExpiresAtAfterPayment: String? = null,
    @SerializedName("bonus_restore_points")
    val bonusRestorePoints: Int = 0,
    @SerializedName("bonus_restore_points_expires_at")
    val bonusRestorePointsExpiresAt: String? = null,
    @SerializedName("restore_points_pricing_version")
    val restorePointsPricingVersion: String? = null
)

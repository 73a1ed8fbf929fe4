/*
 * Holds the state of one cloud backup as Gson decodes it from JSON, with each property bound to a
 * snake_case key through @SerializedName. It carries the file details, the expiry and grace-period
 * timing, the restore quotas and counters, and flags such as canRestore and canRenew, along with a
 * restoreBlockReason string. Timestamps stay as raw strings, and this class does no parsing.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin gives the class a no-argument constructor, which Gson
 * uses; a key missing from the JSON keeps its default, such as status "EMPTY", false, null or a
 * count of 0.
 */
data class CloudBackupRecordResponse(
    @SerializedName("exists")
    val exists: Boolean = false,
    @SerializedName("status")
    val status: String = "EMPTY",
    @SerializedName("file_name")
    val fileName: String? = null,
    @SerializedName("file_size_bytes")
    val fileSizeBytes: Long? = null,
    @SerializedName("size_tier")
    val sizeTier: Int? = null,
    @SerializedName("expires_at")
    val expiresAt: String? = null,
    @SerializedName("grace_expires_at")
    val graceExpiresAt: String? = null,
    @SerializedName("restore_count_in_current_month")
    val restoreCountInCurrentMonth: Int = 0,
    @SerializedName("free_restore_count_per_month")
    val freeRestoreCountPerMonth: Int = 0,
    @SerializedName("grace_free_restore_count")
    val graceFreeRestoreCount: Int = 0,
    @SerializedName("grace_restore_used")
    val graceRestoreUsed: Boolean = false,
    @SerializedName("is_active")
    val isActive: Boolean = false,
    @SerializedName("is_in_grace_period")
    val isInGracePeriod: Boolean = false,
    @SerializedName("is_cleaned")
    val isCleaned: Boolean = false,
    @SerializedName("cleaned_at")
    val cleanedAt: String? = null,
    @SerializedName("days_until_expiry")
    val daysUntilExpiry: Int? = null,
    @SerializedName("grace_days_remaining")
    val graceDaysRemaining: Int? = null,
    @SerializedName("active_restore_limit")
    val activeRestoreLimit: Int = 0,
    @SerializedName("active_restore_remaining")
    val activeRestoreRemaining: Int? = null,
    @SerializedName("can_restore")
    val canRestore: Boolean = false,
    @SerializedName("can_renew")
    val canRenew: Boolean = false,
    @SerializedName("restore_block_reason")
    val restoreBlockReason: String? = null,
    @SerializedName("last_uploaded_at")
    val lastUploadedAt: String? = null,
    @SerializedName("last_restored_at")
    val lastRestoredAt: String? = null
)

/*
 * Describes a backup package. Each property maps to a snake_case JSON key through SerializedName,
 * so renaming a Kotlin property leaves the file format unchanged. The defaults take effect only
 * when the object is built in Kotlin, as the factory does. On reading, the reader supplies the
 * last three keys itself when they are absent or null.
 */
package com.torlenor.wardrobe.data.backup.crossplatform

import com.google.gson.annotations.SerializedName

data class CrossPlatformBackupManifest(
    @SerializedName("format_version")
    val formatVersion: String = "1.1",
    @SerializedName("backup_type")
    val backupType: String = "cross_platform_json",
    @SerializedName("source_platform")
    val sourcePlatform: String,
    @SerializedName("source_app_version")
    val sourceAppVersion: String,
    @SerializedName("source_database_version")
    val sourceDatabaseVersion: Int,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("data_counts")
    val dataCounts: CrossPlatformBackupDataCounts,
    @SerializedName("image_count")
    val imageCount: Int,
    @SerializedName("checksum")
    val checksum: String = "",
    @SerializedName("protocol_sync_required")
    val protocolSyncRequired: Boolean = false,
    @SerializedName("extension_tables")
    val extensionTables: List<CrossPlatformBackupExtensionTable> = emptyList(),
    @SerializedName("supported_features")
    val supportedFeatures: List<String> = CrossPlatformBackupSpec.SUPPORTED_FEATURES
)

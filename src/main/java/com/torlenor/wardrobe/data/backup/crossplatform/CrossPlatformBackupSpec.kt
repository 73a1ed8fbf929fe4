/*
 * Holds the fixed layout of a cross-platform backup archive: the manifest file name, the data,
 * extension and image directory names, the accepted version strings and the feature flags. It also
 * builds zip file names and UTC timestamps. The validator checks manifests against
 * SUPPORTED_FORMAT_VERSIONS and HIERARCHICAL_SCOPED_LOCATIONS, and the table enum builds its data
 * paths from DATA_DIR_NAME.
 */
package com.torlenor.wardrobe.data.backup.crossplatform

import com.torlenor.wardrobe.data.backup.BackupFileNameHelper
import com.torlenor.wardrobe.data.webdav.models.BackupDataStats
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * 跨端备份协议常量。
 */
object CrossPlatformBackupSpec {
    const val FORMAT_VERSION = "1.1"
    const val LEGACY_FORMAT_VERSION = "1.0"
    const val BACKUP_TYPE = "cross_platform_json"
    const val ZIP_FILE_PREFIX = "CrossBackup_"
    const val ZIP_FILE_EXTENSION = ".zip"
    const val MANIFEST_FILE_NAME = "manifest.json"
    const val DATA_DIR_NAME = "data"
    const val EXTENSIONS_DIR_NAME = "extensions"
    const val EXTENSION_TABLES_DIR_NAME = "tables"
    const val EXTENSION_SCHEMA_DIR_NAME = "schema"
    const val IMAGES_DIR_NAME = "images"
    const val HIERARCHICAL_SCOPED_LOCATIONS = "hierarchical_scoped_locations"

    /**
     * Import accepts both the legacy 1.0 format and the current 1.1 format. Any other
     * formatVersion string is rejected by validateManifest.
     */
    val SUPPORTED_FORMAT_VERSIONS = setOf(
        LEGACY_FORMAT_VERSION,
        FORMAT_VERSION
    )

    /**
     * HIERARCHICAL_SCOPED_LOCATIONS must appear in the feature list of any 1.1 manifest, or
     * validation fails.
     */
    val SUPPORTED_FEATURES = listOf(
        "full_replace_import",
        "shared_image_archive",
        "calendar_extras",
        "item_multi_images",
        "item_size_details",
        "item_status",
        "item_long_wear_periods",
        "wear_log_photos",
        "inspiration_module",
        "size_detail_configuration",
        HIERARCHICAL_SCOPED_LOCATIONS
    )

    /**
     * Uses the device's default time zone, so the name shows local time: CrossBackup_, then
     * yyyyMMdd-HHmmss, then .zip. Locale.US keeps the digits ASCII.
     */
    fun createZipFileName(date: Date = Date()): String {
        val dateFormat = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).apply {
            timeZone = TimeZone.getDefault()
        }
        val timestamp = dateFormat.format(date)
        return "$ZIP_FILE_PREFIX${timestamp}$ZIP_FILE_EXTENSION"
    }

    /**
     * Passes the same prefix and Locale.US to BackupFileNameHelper, which decides how the stats
     * and date appear in the name.
     */
    fun createZipFileName(dataStats: BackupDataStats, date: Date = Date()): String {
        return BackupFileNameHelper.createZipFileName(
            ZIP_FILE_PREFIX,
            dataStats,
            date,
            Locale.US
        )
    }

    /**
     * Always formats in UTC with a literal Z suffix. Each call builds a new SimpleDateFormat, so
     * no formatter instance is shared between threads.
     */
    fun currentUtcTimestamp(date: Date = Date()): String {
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        return formatter.format(date)
    }
}

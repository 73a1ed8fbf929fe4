/*
 * Builds the manifest for a backup made on Android, with the platform and the database version
 * fixed. protocolSyncRequired is derived, not passed: it is true exactly when extensionTables is
 * non-empty. The createdAt default is evaluated on every call, so each manifest carries the time
 * of its own creation.
 */
package com.torlenor.wardrobe.data.backup.crossplatform

object CrossPlatformBackupManifestFactory {

    fun createForAndroid(
        appVersion: String,
        counts: CrossPlatformBackupDataCounts,
        imageCount: Int,
        extensionTables: List<CrossPlatformBackupExtensionTable> = emptyList(),
        checksum: String = "",
        createdAt: String = CrossPlatformBackupSpec.currentUtcTimestamp()
    ): CrossPlatformBackupManifest {
        return CrossPlatformBackupManifest(
            sourcePlatform = "android",
            sourceAppVersion = appVersion,
            sourceDatabaseVersion = 28,
            createdAt = createdAt,
            dataCounts = counts,
            imageCount = imageCount,
            checksum = checksum,
            protocolSyncRequired = extensionTables.isNotEmpty(),
            extensionTables = extensionTables
        )
    }
}

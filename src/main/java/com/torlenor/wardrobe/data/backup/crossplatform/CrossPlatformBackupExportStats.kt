/*
 * Carries backup export totals: an image count, starting at zero, and a default-constructed data
 * counts object.
 */
package com.torlenor.wardrobe.data.backup.crossplatform

data class CrossPlatformBackupExportStats(
    val imageCount: Int = 0,
    val counts: CrossPlatformBackupDataCounts = CrossPlatformBackupDataCounts()
)

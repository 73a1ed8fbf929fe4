/*
 * Holds the metadata that the store writes as JSON beside each stored backup copy.
 */
package com.torlenor.wardrobe.data.backup

data class ImportedBackupManifest(
    val importId: String,
    val originalFileName: String,
    val storedFileName: String,
    val importedAt: Long,
    val fileSize: Long,
    val checksumSha256: String
)

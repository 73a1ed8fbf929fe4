/*
 * Holds metadata for one imported backup: names, import time, size, SHA-256 checksum and the raw
 * file.
 */
package com.torlenor.wardrobe.data.backup

import java.io.File

data class ImportedBackupInfo(
    val importId: String,
    val originalFileName: String,
    val storedFileName: String,
    val importedAt: Long,
    val fileSize: Long,
    val checksumSha256: String,
    val rawFile: File
)

/*
 * Pairs an import id with its raw backup file and the file's original name.
 */
package com.torlenor.wardrobe.data.backup

import java.io.File

data class StoredBackup(
    val importId: String,
    val rawFile: File,
    val originalFileName: String
)

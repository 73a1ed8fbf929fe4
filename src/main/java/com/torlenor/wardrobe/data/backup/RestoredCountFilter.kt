/*
 * Keeps only existing regular files, and rejects directories and absent paths.
 */
package com.torlenor.wardrobe.data.backup

import java.io.File

internal object RestoredCountFilter : (File) -> Boolean {
    override fun invoke(file: File): Boolean {
        return file.isFile
    }
}

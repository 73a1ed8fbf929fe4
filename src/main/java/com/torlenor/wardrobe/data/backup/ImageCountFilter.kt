/*
 * Accepts a path only when it is an existing regular file.
 */
package com.torlenor.wardrobe.data.backup

import java.io.File

internal object ImageCountFilter : (File) -> Boolean {
    override fun invoke(file: File): Boolean {
        return file.isFile
    }
}

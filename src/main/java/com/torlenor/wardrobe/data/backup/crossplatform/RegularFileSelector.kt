/*
 * A predicate that accepts only regular files, so directories and missing paths are rejected.
 */
package com.torlenor.wardrobe.data.backup.crossplatform

import java.io.File

private object RegularFileSelector : (File) -> Boolean {
    override fun invoke(file: File): Boolean = file.isFile
}

/*
 * Maps a backup root to its fixed layout: manifest.json, data for standard tables, images, and
 * extensions with tables and schema subfolders. Each path is recomputed from rootDir on every
 * access, and only ensureCreated touches the disk.
 */
package com.torlenor.wardrobe.data.backup.crossplatform

import java.io.File

class CrossPlatformBackupPackageLayout(private val rootDir: File) {

    val manifestFile: File
        get() = File(rootDir, "manifest.json")

    val dataDir: File
        get() = File(rootDir, "data")

    val imagesDir: File
        get() = File(rootDir, "images")

    val extensionsDir: File
        get() = File(rootDir, "extensions")

    val extensionTablesDir: File
        get() = File(extensionsDir, "tables")

    val extensionSchemaDir: File
        get() = File(extensionsDir, "schema")

    fun ensureCreated(): Boolean {
        return when {
            // Checks run in order and stop at the first directory that neither exists nor can be
            // created. That returns false without trying the rest. The extensions folder is made
            // as a parent of its subfolders.
            !rootDir.exists() && !rootDir.mkdirs() -> false
            !dataDir.exists() && !dataDir.mkdirs() -> false
            !imagesDir.exists() && !imagesDir.mkdirs() -> false
            !extensionTablesDir.exists() && !extensionTablesDir.mkdirs() -> false
            !extensionSchemaDir.exists() && !extensionSchemaDir.mkdirs() -> false
            else -> true
        }
    }

    fun tableFile(table: CrossPlatformBackupTable): File = File(dataDir, table.fileName)

    fun extensionTableFile(tableName: String): File = File(extensionTablesDir, "${sanitizeExtensionName(tableName)}.json")

    fun extensionSchemaFile(tableName: String): File = File(extensionSchemaDir, "${sanitizeExtensionName(tableName)}.schema.json")

    fun extensionTableRelativePath(tableName: String): String = extensionTableFile(tableName).relativeTo(rootDir).invariantSeparatorsPath

    fun extensionSchemaRelativePath(tableName: String): String = extensionSchemaFile(tableName).relativeTo(rootDir).invariantSeparatorsPath

    /**
     * Each character other than letters, digits, dot, underscore or hyphen becomes an underscore,
     * so "user data/v2" gives extensions/tables/user_data_v2.json. This means "a b" and "a/b"
     * share one file.
     */
    private fun sanitizeExtensionName(tableName: String): String = tableName.replace(Regex("[^A-Za-z0-9._-]"), "_")
}

/*
 * Copies a backup that the user picked from a content URI into app-private storage, one UUID-named
 * folder per import holding the raw file and manifest.json. persistBackup streams the copy and
 * hashes it with SHA-256. If an earlier import has the same checksum, it discards the new copy and
 * returns the earlier one. listBackups, getBackup and the duplicate check all read folders through
 * readBackupInfo, so a folder counts only if its manifest parses and names an existing regular
 * file. Each public method runs on the IO dispatcher.
 */
package com.torlenor.wardrobe.data.backup

import android.content.Context
import android.net.Uri
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.security.MessageDigest
import java.util.Locale
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class ImportedBackupStore @Inject constructor(
    @ApplicationContext private val context: Context,
    private val gson: Gson
) {

    /**
     * Throws IllegalArgumentException when the resolver returns no stream for the URI.
     */
    suspend fun persistBackup(
        uri: Uri,
        displayName: String?
    ): StoredBackup = withContext(Dispatchers.IO) {
        val importId = UUID.randomUUID().toString()
        val backupDir = File(context.filesDir, "$ROOT_DIR/$importId").apply { mkdirs() }
        val sanitizedName = sanitizeFileName(displayName)
        // A null or blank display name falls back to imported_backup_<current millis>.wyw.
        val storedFileName = sanitizedName.ifBlank { "imported_backup_${System.currentTimeMillis()}.wyw" }
        val targetFile = File(backupDir, storedFileName)

        // Both streams are closed by use even when the copy throws.
        context.contentResolver.openInputStream(uri)?.use { input ->
            FileOutputStream(targetFile).use { output ->
                val buffer = ByteArray(BUFFER_SIZE)
                while (true) {
                    val bytesRead = input.read(buffer)
                    if (bytesRead == -1) break
                    output.write(buffer, 0, bytesRead)
                }
                output.flush()
            }
        } ?: throw IllegalArgumentException("无法读取所选备份文件")

        // Size and hash come from the written file, so they describe the bytes actually copied.
        val manifest = ImportedBackupManifest(
            importId = importId,
            originalFileName = displayName ?: storedFileName,
            storedFileName = targetFile.name,
            importedAt = System.currentTimeMillis(),
            fileSize = targetFile.length(),
            checksumSha256 = calculateSha256(targetFile)
        )

        // Same content already imported: drop the new copy and reuse the existing one
        val existingByChecksum = findExistingBackupByChecksum(manifest.checksumSha256)
        // The lookup runs before this folder has a manifest, so the new import can never match
        // itself.
        if (existingByChecksum != null) {
            backupDir.deleteRecursively()
            return@withContext existingByChecksum
        }

        // The manifest is written last, so readers see the folder only after the copy and hash
        // finish.
        File(backupDir, MANIFEST_FILE_NAME).writeText(gson.toJson(manifest))
        StoredBackup(
            importId = importId,
            rawFile = targetFile,
            originalFileName = manifest.originalFileName
        )
    }

    /**
     * Newest first; unreadable folders are dropped, and a root that can't be listed yields an
     * empty list.
     */
    suspend fun listBackups(): List<ImportedBackupInfo> = withContext(Dispatchers.IO) {
        val rootDir = getRootDir()
        rootDir.listFiles()
            ?.filter { it.isDirectory }
            ?.mapNotNull { readBackupInfo(it) }
            ?.sortedByDescending { it.importedAt }
            .orEmpty()
    }

    /**
     * Returns null when the folder is absent or its manifest or raw file can't be read.
     */
    suspend fun getBackup(importId: String): StoredBackup? = withContext(Dispatchers.IO) {
        val backupDir = File(getRootDir(), importId)
        if (!backupDir.exists()) return@withContext null
        readBackupInfo(backupDir)?.let {
            StoredBackup(
                importId = it.importId,
                rawFile = it.rawFile,
                originalFileName = it.originalFileName
            )
        }
    }

    /**
     * Returns false if the folder didn't exist or deleteRecursively couldn't remove all of it.
     */
    suspend fun deleteBackup(importId: String): Boolean = withContext(Dispatchers.IO) {
        val backupDir = File(getRootDir(), importId)
        if (!backupDir.exists()) return@withContext false
        backupDir.deleteRecursively()
    }

    private fun getRootDir(): File = File(context.filesDir, ROOT_DIR).apply { mkdirs() }

    /**
     * Compares checksums ignoring case and returns the first match in listFiles order.
     */
    private fun findExistingBackupByChecksum(checksumSha256: String): StoredBackup? {
        return getRootDir().listFiles()
            ?.filter { it.isDirectory }
            ?.mapNotNull { readBackupInfo(it) }
            ?.firstOrNull { it.checksumSha256.equals(checksumSha256, ignoreCase = true) }
            ?.let {
                StoredBackup(
                    importId = it.importId,
                    rawFile = it.rawFile,
                    originalFileName = it.originalFileName
                )
            }
    }

    private fun readBackupInfo(backupDir: File): ImportedBackupInfo? {
        val manifestFile = File(backupDir, MANIFEST_FILE_NAME)
        if (!manifestFile.exists()) return null
        // runCatching turns read or JSON errors into null; the inner returns exit readBackupInfo
        // directly.
        return runCatching {
            val manifest = gson.fromJson(manifestFile.readText(), ImportedBackupManifest::class.java)
                ?: return null
            val rawFile = File(backupDir, manifest.storedFileName)
            if (!rawFile.exists() || !rawFile.isFile) return null
            // A blank original name falls back to the raw file's name, and a size of zero or less
            // falls back to its real length. The checksum is lowercased to match calculateSha256
            // output.
            ImportedBackupInfo(
                importId = manifest.importId,
                originalFileName = manifest.originalFileName.ifBlank { rawFile.name },
                storedFileName = manifest.storedFileName,
                importedAt = manifest.importedAt,
                fileSize = manifest.fileSize.takeIf { it > 0L } ?: rawFile.length(),
                checksumSha256 = manifest.checksumSha256.lowercase(Locale.ROOT),
                rawFile = rawFile
            )
        }.getOrNull()
    }

    private fun sanitizeFileName(raw: String?): String {
        if (raw.isNullOrBlank()) return ""
        // Characters not allowed in common file systems become underscores, e.g. "a/b:c.wyw"
        // becomes "a_b_c.wyw". Whitespace runs then collapse to one space.
        val normalized = raw.trim().replace(Regex("[\\\\/:*?\"<>|]"), "_")
        return normalized.replace(Regex("\\s+"), " ")
    }

    private fun calculateSha256(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        FileInputStream(file).use { input ->
            val buffer = ByteArray(BUFFER_SIZE)
            while (true) {
                val read = input.read(buffer)
                if (read == -1) break
                digest.update(buffer, 0, read)
            }
        }
        // Each byte becomes two lowercase hex digits, giving 64 characters.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    companion object {
        private const val ROOT_DIR = "imported_backups"
        private const val MANIFEST_FILE_NAME = "manifest.json"
        /**
         * 8 KiB chunks let copying and hashing avoid loading whole files into memory.
         */
        private const val BUFFER_SIZE = 8 * 1024
    }
}

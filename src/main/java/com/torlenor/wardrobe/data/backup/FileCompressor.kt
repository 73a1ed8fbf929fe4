/*
 * Packs a database snapshot and an image folder into a zip archive, writes a JSON metadata entry
 * first, and renames the result with a .wyw suffix. It also unpacks such archives, or plain zips,
 * back into a directory. The public suspend functions run on the IO dispatcher and catch their own
 * exceptions, so they report failure as false, null or an empty string instead of throwing.
 * Writing goes through addTextToZip, addFileToZip and addDirectoryToZip. Extraction goes through
 * validateBackupFile, an optional copy into the cache directory, resolveZipEntryTarget and the
 * ZipArchiveInputStream helpers. Progress comes from counting the bytes each buffer loop moves and
 * passing the running fraction through updateProgress.
 */
package com.torlenor.wardrobe.data.backup

import android.content.Context
import com.google.gson.Gson
import com.torlenor.wardrobe.data.webdav.models.BackupMetadata
import com.torlenor.wardrobe.utils.Logger
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream

/**
 * Hilt provides one shared instance, which keeps no mutable state between calls because every
 * progress counter is local to a call.
 */
@Singleton
class FileCompressor @Inject constructor(
    @ApplicationContext private val context: Context,
    private val gson: Gson
) {

    companion object {
        private const val TAG = "FileCompressor"
        /**
         * Chunk size for every copy loop, so each per-chunk progress step covers at most 8192
         * bytes.
         */
        private const val BUFFER_SIZE = 8192
        /**
         * 2 GiB, or 2147483648 bytes; the L on the first factor keeps the product in Long, because
         * Int arithmetic would overflow at 2^31.
         */
        private const val MAX_BACKUP_FILE_SIZE = 2L * 1024 * 1024 * 1024 
        /**
         * Extraction matches this name exactly, at the archive root, and parses that entry into
         * BackupMetadata instead of writing it to disk.
         */
        private const val METADATA_FILE_NAME = "metadata.json"
    }

    suspend fun createBackupArchive(
        databaseFile: File,
        imagesDirectory: File,
        outputFile: File,
        metadata: BackupMetadata,
        progressCallback: ((Float) -> Unit)? = null
    ): Boolean = withContext(Dispatchers.IO) {
        try {
            // A missing or empty snapshot is rejected before any output file is created.
            if (!databaseFile.exists() || !databaseFile.isFile || databaseFile.length() <= 0L) {
                Logger.e(TAG, "数据库快照不可用: ${databaseFile.absolutePath}")
                return@withContext false
            }

            outputFile.parentFile?.mkdirs()

            // The total counts only database and image bytes, so the metadata entry written first
            // does not move the progress.
            val totalSize = calculateTotalSize(databaseFile, imagesDirectory)
            var processedSize = 0L

            // Entries are written in this order: metadata, then the database under its own file
            // name, then the images under the images prefix. The use block closes the stream,
            // which completes the zip, before the rename below.
            ZipOutputStream(BufferedOutputStream(FileOutputStream(outputFile))).use { zipOut ->
                addTextToZip(zipOut, METADATA_FILE_NAME, gson.toJson(metadata))

                addFileToZip(zipOut, databaseFile, databaseFile.name) { bytesRead ->
                    processedSize += bytesRead
                    updateProgress(progressCallback, processedSize, totalSize)
                }

                // A missing image folder is only logged, so the archive can hold just the metadata
                // and the database.
                if (imagesDirectory.exists() && imagesDirectory.isDirectory) {
                    addDirectoryToZip(zipOut, imagesDirectory, "images") { bytesRead ->
                        processedSize += bytesRead
                        updateProgress(progressCallback, processedSize, totalSize)
                    }
                } else {
                    Logger.w(TAG, "图片目录不存在或不是目录: ${imagesDirectory.path}")
                }
            }

            // The finished zip is renamed by appending .wyw, so backup.zip becomes backup.zip.wyw
            // in the same folder. Callers get only the Boolean and must derive that name
            // themselves.
            val wywFile = File(outputFile.parent, "${outputFile.name}.wyw")
            val success = outputFile.renameTo(wywFile)
            if (!success) {
                Logger.e(TAG, "重命名为.wyw文件失败")
                return@withContext false
            }

            true
        } catch (e: Exception) {
            Logger.e(TAG, "创建备份压缩文件失败", e)
            false
        }
    }

    suspend fun createZipFromDirectory(
        sourceDir: File,
        outputFile: File,
        progressCallback: ((Float) -> Unit)? = null
    ): Boolean = withContext(Dispatchers.IO) {
        try {
            if (!sourceDir.exists() || !sourceDir.isDirectory) {
                Logger.e(TAG, "待压缩目录不存在: ${sourceDir.absolutePath}")
                return@withContext false
            }

            outputFile.parentFile?.mkdirs()
            // The tree is walked twice, once for the byte total and once to write, so the total
            // reflects the files present before writing starts.
            val totalSize = sourceDir.walkTopDown()
                .filter { it.isFile }
                .sumOf { it.length() }
            var processedSize = 0L

            ZipOutputStream(BufferedOutputStream(FileOutputStream(outputFile))).use { zipOut ->
                sourceDir.walkTopDown()
                    .filter { it.isFile }
                    .forEach { file ->
                        val relativePath = file.relativeTo(sourceDir).invariantSeparatorsPath
                        addFileToZip(zipOut, file, relativePath) { bytesRead ->
                            processedSize += bytesRead
                            // Raising a zero total to 1 only protects the divisor; with no files
                            // there are no callbacks at all.
                            updateProgress(progressCallback, processedSize, totalSize.coerceAtLeast(1L))
                        }
                    }
            }
            true
        } catch (e: Exception) {
            Logger.e(TAG, "压缩目录为 zip 失败", e)
            false
        }
    }

    /**
     * 解压备份文件，支持.wyw文件和标准.zip文件
     */
    suspend fun extractBackupArchive(
        backupFile: File,
        extractDir: File,
        progressCallback: ((Float) -> Unit)? = null
    ): BackupMetadata? = withContext(Dispatchers.IO) {
        // Declared outside the try so the finally block can delete the cache copy on every exit
        // path, including early returns.
        var tempFile: File? = null
        
        try {
            // 验证备份文件
            if (!validateBackupFile(backupFile)) {
                Logger.e(TAG, "备份文件验证失败: ${backupFile.name}")
                return@withContext null
            }

            // 处理.wyw文件：复制到临时目录后使用Apache Commons解压
            var workingFile = backupFile
            // A .wyw archive is copied into cacheDir/backup_temp as <name>_<millis>.zip and
            // extracted from there, which leaves the original file untouched.
            if (backupFile.name.endsWith(".wyw")) {
                val tempDir = File(context.cacheDir, "backup_temp")
                tempDir.mkdirs()
                tempFile = File(tempDir, "${backupFile.nameWithoutExtension}_${System.currentTimeMillis()}.zip")
                
                try {
                    // 使用标准文件操作复制.wyw文件
                    copyFile(backupFile, tempFile)
                    workingFile = tempFile
                } catch (e: Exception) {
                    Logger.e(TAG, "复制.wyw文件失败: ${e.message}", e)
                    return@withContext null
                }
            }

            // 创建输出目录
            if (!ensureDirectoryWritable(extractDir)) {
                Logger.e(TAG, "无法创建或写入解压目录: ${extractDir.absolutePath}")
                return@withContext null
            }

            // 验证ZIP文件
            if (!isValidZipFileWithApacheCommons(workingFile)) {
                Logger.e(TAG, "无效的ZIP文件格式: ${workingFile.name}")
                return@withContext null
            }

            // 使用Apache Commons ZIP压缩进行解压
            val totalSize = workingFile.length()
            var processedSize = 0L
            var metadata: BackupMetadata? = null

            ZipArchiveInputStream(BufferedInputStream(FileInputStream(workingFile))).use { zipIn ->
                var entry = zipIn.nextZipEntry

                while (entry != null) {
                    if (entry.isDirectory) {
                        // Every entry path, directories included, passes through
                        // resolveZipEntryTarget. It throws for names that leave extractDir, and
                        // that exception ends the whole extraction with null.
                        val directory = resolveZipEntryTarget(extractDir, entry.name)
                        if (!directory.exists() && !directory.mkdirs()) {
                            Logger.w(TAG, "无法创建目录: ${directory.absolutePath}")
                        }
                    } else {
                        val outputFile = resolveZipEntryTarget(extractDir, entry.name)
                        outputFile.parentFile?.mkdirs()

                        // Only the root metadata.json is parsed. A parse failure is logged and
                        // extraction continues, but the function then returns null even though
                        // files were written.
                        if (entry.name == METADATA_FILE_NAME) {
                            try {
                                val json = readTextFromZipArchive(zipIn)
                                metadata = gson.fromJson(json, BackupMetadata::class.java)
                            } catch (e: Exception) {
                                Logger.e(TAG, "解析元数据失败: ${e.message}", e)
                            }
                        } else {
                            try {
                                extractFileFromZipArchive(zipIn, outputFile) { bytesRead ->
                                    processedSize += bytesRead
                                    updateProgress(progressCallback, processedSize, totalSize)
                                }
                            } catch (e: Exception) {
                                Logger.e(TAG, "解压文件失败: ${entry.name}, 错误: ${e.message}", e)
                                // Rethrowing hands the error to the outer catch, which returns
                                // null; files already extracted stay in extractDir.
                                throw e
                            }
                        }
                    }
                    // Moving to the next entry skips any unread remainder of the current one.
                    entry = zipIn.nextZipEntry
                }
            }

            // Null here means the archive had no readable metadata entry, even when every file was
            // extracted.
            metadata

        } catch (e: Exception) {
            Logger.e(TAG, "解压备份文件失败: ${e.javaClass.simpleName}: ${e.message}", e)
            null
        } finally {
            // 清理临时文件
            cleanupTempFile(tempFile)
        }
    }

    fun generateBackupFileName(stats: String): String {
        // Colons and at-signs in the stats are encoded as _COLON_ and _AT_ before
        // BackupFileNameHelper builds the name, and parseBackupFileName reverses this encoding.
        val base = BackupFileNameHelper.createZipFileName(stats = stats.replace(":", "_COLON_").replace("@", "_AT_"))
        return base
    }

    fun parseBackupFileName(fileName: String): Triple<String, String, String>? {
        return try {
            // A name parses only when at least one "_AT_" remains after both suffixes are stripped.
            // The text before the first one is the date and the text after it is the stats, with
            // "_COLON_" turned back into ":" and "_AT_" into "@". A name without one returns null.
            val parts = fileName.removeSuffix(".wyw").removeSuffix(".zip").split("_AT_", limit = 2)
            if (parts.size == 2) {
                val date = parts[0].replace("_COLON_", ":")
                val stats = parts[1].replace("_COLON_", ":").replace("_AT_", "@")
                Triple(date, stats, fileName)
            } else null
        } catch (e: Exception) { Logger.w(TAG, "解析备份文件名失败: $fileName", e); null }
    }

    suspend fun calculateChecksum(file: File): String = withContext(Dispatchers.IO) {
        try {
            val digest = MessageDigest.getInstance("SHA-256")
            if (file.isFile) {
                FileInputStream(file).use { inputStream ->
                    val buffer = ByteArray(BUFFER_SIZE)
                    var bytesRead: Int
                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        digest.update(buffer, 0, bytesRead)
                    }
                }
            }
            // Each of the 32 digest bytes becomes two lowercase hex digits, giving a 64-character
            // string. A path that is not a regular file yields the digest of no input, and an
            // exception yields an empty string.
            digest.digest().joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            Logger.e(TAG, "计算校验和失败", e)
            ""
        }
    }

    private fun calculateTotalSize(databaseFile: File, imagesDirectory: File): Long {
        var totalSize = 0L
        // Mirrors what createBackupArchive writes, so the processed count reaches this total once
        // every file is read, unless files change in between.
        if (databaseFile.exists()) totalSize += databaseFile.length()
        if (imagesDirectory.exists() && imagesDirectory.isDirectory) {
            imagesDirectory.walkTopDown().forEach { file -> if (file.isFile) totalSize += file.length() }
        }
        return totalSize
    }

    private fun addFileToZip(
        zipOut: ZipOutputStream,
        file: File,
        entryName: String,
        progressCallback: ((Long) -> Unit)? = null
    ) {
        // Opening the file before putNextEntry means a missing file throws without leaving a
        // half-open entry in the archive.
        FileInputStream(file).use { inputStream ->
            zipOut.putNextEntry(ZipEntry(entryName))
            val buffer = ByteArray(BUFFER_SIZE)
            var bytesRead: Int
            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                zipOut.write(buffer, 0, bytesRead)
                // Reports each chunk's byte count rather than a running total; callers accumulate
                // it.
                progressCallback?.invoke(bytesRead.toLong())
            }
            zipOut.closeEntry()
        }
    }

    private fun addDirectoryToZip(
        zipOut: ZipOutputStream,
        directory: File,
        basePath: String,
        progressCallback: ((Long) -> Unit)? = null
    ) {
        directory.walkTopDown().forEach { file ->
            val relativePath = "$basePath/${file.relativeTo(directory).path}".replace("\\", "/")
            if (file.isDirectory) {
                // A trailing slash marks a zip directory entry, so empty folders are kept in the
                // archive.
                zipOut.putNextEntry(ZipEntry("$relativePath/"))
                zipOut.closeEntry()
            } else if (file.isFile) {
                addFileToZip(zipOut, file, relativePath, progressCallback)
            }
        }
    }

    private fun addTextToZip(zipOut: ZipOutputStream, entryName: String, content: String) {
        zipOut.putNextEntry(ZipEntry(entryName))
        // Written as UTF-8 to match the UTF-8 decoding used when the metadata is read back.
        zipOut.write(content.toByteArray(Charsets.UTF_8))
        zipOut.closeEntry()
    }

    private fun readTextFromZip(zipIn: ZipInputStream): String {
        val outputStream = ByteArrayOutputStream()
        val buffer = ByteArray(BUFFER_SIZE)
        var bytesRead: Int
        while (zipIn.read(buffer).also { bytesRead = it } != -1) {
            outputStream.write(buffer, 0, bytesRead)
        }
        return outputStream.toString("UTF-8")
    }

    private fun extractFileFromZip(
        zipIn: ZipInputStream,
        outputFile: File,
        progressCallback: ((Long) -> Unit)? = null
    ) {
        FileOutputStream(outputFile).use { outputStream ->
            val buffer = ByteArray(BUFFER_SIZE)
            var bytesRead: Int
            while (zipIn.read(buffer).also { bytesRead = it } != -1) {
                outputStream.write(buffer, 0, bytesRead)
                progressCallback?.invoke(bytesRead.toLong())
            }
        }
    }

    private fun readTextFromZipArchive(zipIn: ZipArchiveInputStream): String {
        val outputStream = ByteArrayOutputStream()
        val buffer = ByteArray(BUFFER_SIZE)
        var bytesRead: Int
        // read returns -1 at the end of the current entry, not of the archive, so this collects
        // only the metadata entry's bytes.
        while (zipIn.read(buffer).also { bytesRead = it } != -1) {
            outputStream.write(buffer, 0, bytesRead)
        }
        return outputStream.toString("UTF-8")
    }

    private fun extractFileFromZipArchive(
        zipIn: ZipArchiveInputStream,
        outputFile: File,
        progressCallback: ((Long) -> Unit)? = null
    ) {
        // Overwrites any existing file at the target and, like the text reader, stops at the end
        // of the current entry.
        FileOutputStream(outputFile).use { outputStream ->
            val buffer = ByteArray(BUFFER_SIZE)
            var bytesRead: Int
            while (zipIn.read(buffer).also { bytesRead = it } != -1) {
                outputStream.write(buffer, 0, bytesRead)
                progressCallback?.invoke(bytesRead.toLong())
            }
        }
    }

    private fun updateProgress(progressCallback: ((Float) -> Unit)?, processed: Long, total: Long) {
        if (progressCallback != null && total > 0) {
            // For example, 512 of 2048 bytes gives 0.25. A zero total sends no callback, and any
            // overshoot is clamped to 1.
            val progress = (processed.toFloat() / total.toFloat()).coerceIn(0f, 1f)
            progressCallback(progress)
        }
    }

    
    private fun formatFileSize(bytes: Long): String {
        val units = arrayOf("B", "KB", "MB", "GB")
        var size = bytes.toDouble()
        var unitIndex = 0
        
        // Divides by 1024 until the value is under 1024 or the unit reaches GB. So 1536 prints 1.5
        // KB, 500 prints 500 B, and anything larger than GB stays in GB.
        while (size >= 1024 && unitIndex < units.size - 1) {
            size /= 1024
            unitIndex++
        }
        
        return if (unitIndex == 0) {
            "${size.toInt()} ${units[unitIndex]}"
        } else {
            "%.1f %s".format(size, units[unitIndex])
        }
    }

    private fun validateBackupFile(file: File): Boolean {
        // The checks run cheapest first, and any exception counts as invalid instead of escaping.
        try {
            if (!file.exists()) {
                Logger.e(TAG, "备份文件不存在: ${file.absolutePath}")
                return false
            }
            if (!file.canRead()) {
                Logger.e(TAG, "备份文件无法读取: ${file.absolutePath}")
                return false
            }
            if (file.length() <= 0L) {
                Logger.e(TAG, "备份文件为空: ${file.absolutePath}")
                return false
            }
            if (file.length() > MAX_BACKUP_FILE_SIZE) {
                Logger.e(TAG, "备份文件过大: ${formatFileSize(file.length())}")
                return false
            }
            if (!hasEnoughWorkspaceForExtraction(file)) {
                Logger.e(TAG, "可用空间不足，无法解压备份文件: ${formatFileSize(file.length())}")
                return false
            }
            return true
        } catch (e: Exception) {
            Logger.e(TAG, "验证备份文件时发生异常", e)
            return false
        }
    }

    private fun hasEnoughWorkspaceForExtraction(file: File): Boolean {
        val availableBytes = context.cacheDir.usableSpace
        if (availableBytes <= 0L) return true
        // Needs more than twice the archive size, with a floor of 128 MiB. A 100 MiB file needs
        // over 200 MiB free in cacheDir, and a 10 MiB file needs over 128 MiB.
        val requiredBytes = (file.length() * 2).coerceAtLeast(128L * 1024 * 1024)
        return availableBytes > requiredBytes
    }

    private fun resolveZipEntryTarget(extractDir: File, entryName: String): File {
        // Canonicalizing resolves .. segments and links. With extractDir /x, the entry ../y
        // resolves to /y, fails the prefix test and throws.
        val targetFile = File(extractDir, entryName).canonicalFile
        val extractDirCanonical = extractDir.canonicalFile
        // The separator is appended so that a sibling such as /x2 cannot pass a prefix test
        // against /x.
        val extractPath = if (extractDirCanonical.path.endsWith(File.separator)) {
            extractDirCanonical.path
        } else {
            extractDirCanonical.path + File.separator
        }

        if (targetFile.path != extractDirCanonical.path && !targetFile.path.startsWith(extractPath)) {
            throw SecurityException("检测到非法压缩条目: $entryName")
        }
        return targetFile
    }

    private fun copyFile(sourceFile: File, targetFile: File) {
        try {
            // 确保目标目录存在
            targetFile.parentFile?.mkdirs()
            
            FileInputStream(sourceFile).use { input ->
                FileOutputStream(targetFile).use { output ->
                    val buffer = ByteArray(BUFFER_SIZE)
                    var bytesRead: Int
                    while (input.read(buffer).also { bytesRead = it } != -1) {
                        output.write(buffer, 0, bytesRead)
                    }
                    output.flush()
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "文件复制失败: ${e.message}", e)
            // Rethrown so that extractBackupArchive's inner catch can return null.
            throw e
        }
    }

    private fun ensureDirectoryWritable(dir: File): Boolean {
        try {
            if (!dir.exists() && !dir.mkdirs()) {
                Logger.e(TAG, "无法创建目录: ${dir.absolutePath}")
                return false
            }
            if (!dir.canWrite()) {
                Logger.e(TAG, "目录不可写: ${dir.absolutePath}")
                return false
            }
            // A probe file is created and then deleted, which tests writing beyond what canWrite
            // reports.
            val tempFile = File(dir, ".test_write_${System.currentTimeMillis()}")
            return try {
                tempFile.createNewFile()
                tempFile.delete()
                true
            } catch (e: Exception) {
                Logger.e(TAG, "目录写入测试失败: ${dir.absolutePath}", e)
                false
            }
        } catch (e: Exception) {
            Logger.e(TAG, "检查目录权限时发生异常", e)
            return false
        }
    }

    private fun isValidZipFile(file: File): Boolean {
        try {
            ZipInputStream(BufferedInputStream(FileInputStream(file))).use { zipIn ->
                val entry = zipIn.nextEntry
                if (entry == null) {
                    Logger.e(TAG, "ZIP文件为空或格式无效")
                    return false
                }
                zipIn.closeEntry()
                return true
            }
        } catch (e: Exception) {
            Logger.e(TAG, "ZIP文件格式验证失败: ${e.message}", e)
            return false
        }
    }

    /**
     * 使用Apache Commons ZIP压缩验证ZIP文件格式
     */
    private fun isValidZipFileWithApacheCommons(file: File): Boolean {
        return try {
            ZipArchiveInputStream(BufferedInputStream(FileInputStream(file))).use { zipIn ->
                val entry = zipIn.nextZipEntry
                if (entry == null) {
                    Logger.w(TAG, "ZIP文件中没有找到条目，但不一定是错误")
                    // 不直接返回false
                }
                true
            }
        } catch (e: Exception) {
            Logger.w(TAG, "Apache Commons ZIP验证遇到异常，但继续尝试: ${e.message}")
            // 返回true让后续流程继续尝试
            true
        }
    }

    /**
     * 清理临时文件
     */
    private fun cleanupTempFile(tempFile: File?) {
        // Null means no .wyw copy was made. A failed delete is only logged, so the finally block
        // never replaces the method's result with an exception.
        tempFile?.let {
            try {
                if (it.exists()) {
                    it.delete()
                }
            } catch (e: Exception) {
                Logger.w(TAG, "清理临时文件失败: ${e.message}")
            }
        }
    }
}

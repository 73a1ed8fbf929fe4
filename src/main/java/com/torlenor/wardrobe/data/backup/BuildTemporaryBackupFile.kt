/*
 * Builds a packaged backup in a fresh cache subdirectory from a database snapshot, the original
 * images directory and metadata built from the collected stats and app version. Progress moves
 * through fixed steps, then the archive stage. Any failure deletes the temporary directory and
 * returns an UNKNOWN WebDAV error. On success the directory is kept, because the returned file
 * lives inside it.
 */
package com.torlenor.wardrobe.data.backup

import com.torlenor.wardrobe.data.webdav.models.BackupMetadata
import com.torlenor.wardrobe.data.webdav.models.WebDAVErrorType
import com.torlenor.wardrobe.data.webdav.models.WebDAVException
import com.torlenor.wardrobe.data.webdav.models.WebDAVResult
import com.torlenor.wardrobe.utils.ImagePathManager
import com.torlenor.wardrobe.utils.Logger

import java.io.File

/**
 * 在缓存目录中创建临时备份，并打包为 .wyw 备份文件。
 */
internal suspend fun BackupManager.buildTemporaryBackupFile(
    progressCallback: ((Float) -> Unit)? = null
): WebDAVResult<File> {
    // The timestamp suffix gives each run its own directory, and only this directory is cleaned up
    // on failure.
    val tempDir = File(context.cacheDir, "backup_temp_official_${System.currentTimeMillis()}")
    return try {
        progressCallback?.invoke(0.05f)
        tempDir.mkdirs()

        progressCallback?.invoke(0.2f)
        val dataStats = dataCollector.collectDataStats()
        val appVersion = getAppVersion()
        // The archive reads this snapshot inside tempDir rather than the live database path.
        val snapshotFile = createBackupDatabaseSnapshot(File(tempDir, "database_snapshot"))

        val imagesDir = ImagePathManager.getOriginalImagesDirectory(context)
        val fileName = fileCompressor.generateBackupFileName(dataStats.getSummaryString())

        val backupFile = File(tempDir, fileName)
        val compressedFile = File(tempDir, "$fileName.wyw")

        val metadata = BackupMetadata.createForAndroid(appVersion, dataStats, 0L, "")

        progressCallback?.invoke(0.3f)

        // Archive progress fills the 0.3 to 1.0 range, so 0.5 reports 0.65.
        val success = fileCompressor.createBackupArchive(
            databaseFile = snapshotFile,
            imagesDirectory = imagesDir,
            outputFile = backupFile,
            metadata = metadata,
            progressCallback = { progress -> progressCallback?.invoke(0.3f + progress * 0.7f) }
        )

        // Success needs a true result and an existing file named fileName plus the .wyw suffix.
        // That file, not backupFile, is the one returned.
        if (!success || !compressedFile.exists()) {
            cleanupTempFiles(tempDir)
            return WebDAVResult.Error(
                WebDAVException(
                    WebDAVErrorType.UNKNOWN,
                    0,
                    "创建备份压缩文件失败"
                )
            )
        }

        progressCallback?.invoke(1.0f)
        WebDAVResult.Success(compressedFile)

    } catch (e: Exception) {
        cleanupTempFiles(tempDir)
        Logger.e("BackupManager", "创建临时备份文件失败", e)
        WebDAVResult.Error(
            WebDAVException(
                WebDAVErrorType.UNKNOWN,
                0,
                "创建临时备份文件失败: ${e.message}",
                e
            )
        )
    }
}

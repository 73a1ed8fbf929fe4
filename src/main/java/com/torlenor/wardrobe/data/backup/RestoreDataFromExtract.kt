/*
 * Replaces the app database with the copy in an extracted backup, restores the images, and records
 * the image result on the restore session. Any exception, including a missing database file or an
 * image failure, is logged and returned as an UNKNOWN WebDAV error instead of being thrown.
 */
package com.torlenor.wardrobe.data.backup

import com.torlenor.wardrobe.data.backup.BackupManager.RestoreSession
import com.torlenor.wardrobe.data.webdav.models.WebDAVErrorType
import com.torlenor.wardrobe.data.webdav.models.WebDAVException
import com.torlenor.wardrobe.data.webdav.models.WebDAVResult
import com.torlenor.wardrobe.utils.Logger

import java.io.File

/**
 * 从解压后的备份目录恢复数据库与图片。
 */
internal suspend fun BackupManager.restoreDataFromExtract(
    extractDir: File,
    restoreSession: RestoreSession
): WebDAVResult<Unit> {
    return try {
        val backupDbFile = File(extractDir, "wardrobe_.db")
        // The check runs before anything is closed or deleted, so a backup without a database
        // leaves the current data in place.
        if (!backupDbFile.exists() || !backupDbFile.isFile) {
            throw IllegalStateException("备份中缺少数据库文件")
        }

        // The database is closed and its related files removed before the copy, so the copy
        // overwrites a closed database.
        closeManagedDatabase()
        deleteDatabaseRelatedFiles(restoreSession.databaseSnapshot.relatedFileNames)
        val targetDb = context.getDatabasePath(restoreSession.databaseSnapshot.databaseName)
        backupDbFile.copyTo(targetDb, overwrite = true)

        val imageRestoreResult = restoreImagesOnly(extractDir, true)
        if (imageRestoreResult.isError()) {
            // Rethrown so the catch below wraps it like other failures. By this point the database
            // has already been replaced.
            throw imageRestoreResult.getErrorOrNull()!!
        }
        restoreSession.imageRestoreState = imageRestoreResult.getOrNull()

        WebDAVResult.Success(Unit)
    } catch (e: Exception) {
        Logger.e("BackupManager", "数据恢复失败: ${e.message}", e)
        WebDAVResult.Error(
            WebDAVException(
                WebDAVErrorType.UNKNOWN,
                0,
                "数据恢复失败: ${e.message}",
                e
            )
        )
    }
}

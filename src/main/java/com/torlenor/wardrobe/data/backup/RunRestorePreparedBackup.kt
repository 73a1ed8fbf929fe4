/*
 * Restores a backup archive that is already on disk. It extracts the archive into a cache
 * directory, then takes one of three paths: a cross-platform JSON import, an iOS data migration,
 * or a standard Android restore, each run inside a restore session. The shared tail then migrates
 * the database file name, reopens and validates the database, clears thumbnails and finalizes the
 * session. Any exception rolls the session back and becomes a WebDAVResult.Error.
 */
package com.torlenor.wardrobe.data.backup

import android.util.Log
import com.torlenor.wardrobe.data.webdav.models.WebDAVErrorType
import com.torlenor.wardrobe.data.webdav.models.WebDAVException
import com.torlenor.wardrobe.data.webdav.models.WebDAVResult
import com.torlenor.wardrobe.utils.DatabaseMigrationHelper
import com.torlenor.wardrobe.utils.ImagePathManager
import com.torlenor.wardrobe.utils.Logger
import java.io.File

internal suspend fun BackupManager.runRestorePreparedBackup(
    progressCallback: ((Float) -> Unit)?,
    backupFile: File,
): WebDAVResult<Unit> {
    // The millisecond timestamp gives each call its own directory, so two restores do not share
    // extracted files.
    val tempDir = File(context.cacheDir, "backup_temp_restore_${System.currentTimeMillis()}")
    // Read in finally. It is cleared only when rollback fails, so the directory is kept and the
    // log can point to its path.
    var cleanupTempDir = true
    // Stays null if extraction or detection throws before a branch creates the session, and the
    // catch block still passes that null to rollback.
    var restoreSession: BackupManager.RestoreSession? = null

    return try {
        // Progress runs 0.05, extraction, 0.65, branch import, 0.84, 0.90, 0.95, 1.0. Each value
        // is reported only once the step before it has finished.
        progressCallback?.invoke(0.05f)
        tempDir.mkdirs()

        val extractDir = File(tempDir, "extracted")
        val metadata = fileCompressor.extractBackupArchive(
            backupFile = backupFile,
            extractDir = extractDir,
            progressCallback = MetadataProgress(progressCallback),
        )

        progressCallback?.invoke(0.65f)

        // A cross-platform package root takes precedence over metadata and skips the core-file
        // check entirely.
        val crossPlatformRoot = findCrossPlatformPackageRoot(extractDir)
        val isCrossPlatformBackup = crossPlatformRoot != null
        var isIOSBackup = false

        if (crossPlatformRoot != null) {
            restoreSession = createRestoreSession(tempDir)
            Logger.i("BackupManager", "检测到跨端 JSON 备份，执行结构化数据导入")

            val importResult = performCrossPlatformBackupImport(
                packageRoot = crossPlatformRoot,
                restoreSession = restoreSession,
                progressCallback = ImportResultProgress(progressCallback),
            )

            // A failed import returns instead of throwing, so the rollback must be called here.
            // The finally block still deletes the temp directory.
            if (!importResult.isSuccess) {
                rollbackRestoreSession(restoreSession)
                Logger.e("BackupManager", "跨端 JSON 导入失败: ${importResult.errorMessage}")
                return WebDAVResult.Error(
                    WebDAVException(
                        WebDAVErrorType.UNKNOWN,
                        0,
                        "跨端备份导入失败: ${importResult.errorMessage}",
                    ),
                )
            }

            if (Logger.shouldLog(Log.INFO)) Log.i("BackupManager", importResult.getReport())
            progressCallback?.invoke(0.84f)
        } else {
            // 步骤2: 检查是否包含本地备份核心文件
            val fileCheckResult = validateCoreBackupFiles(extractDir)
            // This returns before any restore session exists, so there is nothing to roll back.
            if (!fileCheckResult.first) {
                Logger.e("BackupManager", "核心备份文件检查失败: ${fileCheckResult.second}")
                return WebDAVResult.Error(
                    WebDAVException(WebDAVErrorType.INVALID_RESPONSE, 0, fileCheckResult.second),
                )
            }

            // 步骤3: 验证本地备份版本
            if (metadata != null) {
                if (!metadata.isCompatibleWithIOS()) {
                    Logger.w("BackupManager", "备份可能来自不兼容的版本，继续尝试恢复")
                }
                if (Logger.shouldLog(Log.INFO)) Log.i("BackupManager", "元数据信息: ${metadata.dataStats.getDetailDescription()}")
            } else {
                Logger.i("BackupManager", "未找到元数据文件（iOS备份或旧版本），这是正常情况，直接使用核心文件进行恢复")
            }

            val databaseFile = File(extractDir, "wardrobe_.db")
            // An explicit platform in the metadata decides first, after trimming and lowercasing,
            // so " iOS " counts as iOS. Only when no such value is found is the database file
            // inspected. If the file is missing, the Android path is used.
            isIOSBackup =
                when {
                    metadata?.platform?.trim()?.lowercase() == "ios" -> true
                    metadata?.platform?.trim()?.lowercase() == "android" -> false
                    databaseFile.exists() -> detectIOSBackup(databaseFile)
                    else -> false
                }

            // 步骤4: 数据恢复（支持iOS备份与Android备份）
            if (isIOSBackup) {
                restoreSession = createRestoreSession(tempDir)
                Logger.i("BackupManager", "检测到iOS备份，直接执行iOS数据迁移（不直接复制数据库文件）")

                val migrationResult = performIOSDataMigration(
                    extractDir = extractDir,
                    restoreSession = restoreSession,
                    progressCallback = MigrationResultProgress(progressCallback),
                )

                if (!migrationResult.isSuccess) {
                    rollbackRestoreSession(restoreSession)
                    Logger.e("BackupManager", "iOS数据迁移失败: ${migrationResult.errorMessage}")
                    return WebDAVResult.Error(
                        WebDAVException(
                            WebDAVErrorType.IOS_MIGRATION_FAILED,
                            0,
                            "iOS backup migration failed",
                            migrationResult.errorMessage?.let(::IllegalStateException),
                        ),
                    )
                }

                if (Logger.shouldLog(Log.INFO)) Log.i("BackupManager", migrationResult.report)
                progressCallback?.invoke(0.84f)
            } else {
                Logger.i("BackupManager", "检测到Android备份，执行标准数据恢复")
                restoreSession = createRestoreSession(tempDir)

                val restoreResult = performDataRestore(extractDir, restoreSession)
                if (restoreResult.isError()) {
                    // Throwing hands the error to the catch block, which rolls back the session.
                    // This relies on an error result carrying a non-null exception.
                    throw restoreResult.getErrorOrNull()!!
                }
                progressCallback?.invoke(0.84f)
            }
        } // 步骤5: 数据库文件迁移
        progressCallback?.invoke(0.90f)
        // Runs for all three branches, only after their import has succeeded. A false result
        // throws and triggers rollback.
        val migrationSuccess = DatabaseMigrationHelper.migrateToNewDatabaseName(context)
        if (!migrationSuccess) {
            throw IllegalStateException("数据库文件迁移失败")
        }

        // The database is reopened after the file migration and before the schema checks below.
        reopenManagedDatabase()

        // 步骤6: 数据库架构验证
        progressCallback?.invoke(0.95f)
        val validationResult = schemaValidator.validateDatabaseSchema()

        // Only errors abort the restore and roll it back. Warnings are logged and the restore
        // continues.
        if (validationResult.hasErrors()) {
            // 关键错误：数据库架构严重损坏
            throw IllegalStateException("数据库架构验证失败: ${validationResult.getDetailedReport()}")
        } else if (validationResult.hasWarnings()) {
            // 非关键错误：记录警告但不中断恢复
            if (Logger.shouldLog(Log.INFO)) Log.i("BackupManager", "数据库架构验证发现警告: ${validationResult.getDetailedReport()}")
        } else {
            Logger.i("BackupManager", "数据库架构验证通过")
        }

        // 记录数据库统计信息
        val dbStats = schemaValidator.getDatabaseStats()
        if (Logger.shouldLog(Log.INFO)) Log.i("BackupManager", "恢复完成后的数据库统计: ${dbStats.getReport()}")

        // 如果是iOS备份或跨端备份，恢复后需要更新 app_init SharedPreferences 以保持状态一致
        if (isIOSBackup || isCrossPlatformBackup) {
            // Only JSON and iOS sources set these flags. A failure here is logged and does not
            // change the successful result.
            try {
                val appInitPrefs = context.getSharedPreferences("app_init", android.content.Context.MODE_PRIVATE)
                appInitPrefs.edit().apply {
                    putBoolean("is_first_launch", false)
                    putBoolean("init_completed", true)
                    apply()
                }
            } catch (e: Exception) {
                Logger.e("BackupManager", "状态同步失败，但不影响恢复结果", e)
            }
        }

        // 步骤7: 清除所有缩略图
        ImagePathManager.clearAllThumbnails(context)

        // Reached only when every earlier step succeeded, so a finalized session always follows a
        // validated database.
        finalizeRestoreSession(restoreSession)

        progressCallback?.invoke(1.0f)

        WebDAVResult.Success(Unit)
    } catch (e: Exception) {
        // A rollback failure does not replace the original error. It is attached as suppressed,
        // and the directory is kept.
        try {
            rollbackRestoreSession(restoreSession)
        } catch (rollbackException: Exception) {
            cleanupTempDir = false
            Logger.e("BackupManager", "备份恢复回滚失败，已保留安全副本: ${tempDir.absolutePath}", rollbackException)
            e.addSuppressed(rollbackException)
        }
        Logger.e("BackupManager", "处理备份归档失败", e)
        WebDAVResult.Error(
            WebDAVException(
                WebDAVErrorType.UNKNOWN,
                0,
                "备份恢复失败: ${e.message}",
                e,
            ),
        )
    } finally {
        // Also runs after the early error returns, so their extracted files are removed.
        if (cleanupTempDir) {
            cleanupTempFiles(tempDir)
        }
    }
}

/*
 * Runs the iOS data migration on an extracted backup when its database file is present, and
 * otherwise reports success with nothing to migrate. The migrator gets a callback that restores
 * images through the manager and saves their state in the restore session, plus a listener that
 * forwards overall progress and logs failed tables. Any exception reaching here becomes a failed
 * MigrationResult.
 */
package com.torlenor.wardrobe.data.backup

import com.torlenor.wardrobe.utils.Logger

import java.io.File

internal class MigrationBlock(
    private val extractDir: File,
    private val manager: BackupManager,
    private val restoreSession: BackupManager.RestoreSession?,
    private val progressCallback: ((Float) -> Unit)?
) {
    suspend operator fun invoke(): IOSDataMigrator.MigrationResult {
        return try {
            val dbFile = File(extractDir, "wardrobe_.db")
            // A missing database is not an error, so the result carries success = true.
            if (!dbFile.exists()) {
                IOSDataMigrator.MigrationResult(
                    success = true,
                    message = "无需数据迁移（数据库文件不存在）"
                )
            } else {
                Logger.i("BackupManager", "开始执行iOS数据迁移")

                // Restores the image files during migration and records their state in the session
                val imageProcessor: suspend () -> Unit = {
                    val imageRestoreResult = manager.restoreImagesOnly(extractDir, true)
                    if (imageRestoreResult.isError()) {
                        // An image failure is raised as an exception so the migrator sees it, with
                        // a fixed message when none is given.
                        throw IllegalStateException(
                            imageRestoreResult.getErrorOrNull()?.message ?: "图片文件恢复失败"
                        )
                    }
                    restoreSession?.imageRestoreState = imageRestoreResult.getOrNull()
                }

                val progressListener = object : IOSDataMigrator.MigrationProgressListener {
                    override fun onTableMigrationStart(tableName: String, currentIndex: Int, totalTables: Int) {
                    }

                    override fun onTableMigrationComplete(tableName: String, recordCount: Int) {
                    }

                    override fun onTableMigrationFailed(tableName: String, error: String) {
                        Logger.w("BackupManager", "迁移表 $tableName 失败: $error")
                    }

                    override fun onOverallProgress(percentage: Float) {
                        // Percentage passes through unscaled, so any mapping into the overall
                        // range is up to the supplied callback.
                        progressCallback?.invoke(percentage)
                    }
                }

                manager.iosDataMigrator.migrateFromIOSBackup(
                    backupDbFile = dbFile,
                    imageFileProcessor = imageProcessor,
                    progressListener = progressListener
                )
            }
        } catch (e: Exception) {
            Logger.e("BackupManager", "iOS数据迁移过程异常", e)
            IOSDataMigrator.MigrationResult(
                success = false,
                message = "迁移过程异常: ${e.message}"
            )
        }
    }
}

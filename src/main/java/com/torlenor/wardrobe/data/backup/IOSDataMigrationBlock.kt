/*
 * Runs one restore pass from an iOS SQLite database into the app database: reset, copy each table
 * in TABLE_MIGRATION_ORDER, post-process, then run the optional hook before commit. Results go
 * into collections the caller owns. migratedTables gets row counts, failedTables gets table names,
 * and pendingFailureResult gets a snapshot before any MigrationAbortException is thrown, so the
 * caller can report it. The listener sees overall progress move from 0.1 up to 0.9.
 */
package com.torlenor.wardrobe.data.backup

import android.database.sqlite.SQLiteDatabase
import com.torlenor.wardrobe.data.database.migrations.DatabaseMigrations
import com.torlenor.wardrobe.utils.Logger
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

// 恢复过程主体：重置数据库、逐表迁移（失败时尝试修复）、后处理，最后执行提交前回调
internal class IOSDataMigrationBlock(
    private val migrator: IOSDataMigrator,
    private val progressListener: IOSDataMigrator.MigrationProgressListener?,
    private val failedTables: MutableList<String>,
    private val pendingFailureResult: Ref.ObjectRef<IOSDataMigrator.MigrationResult?>,
    private val migratedTables: MutableMap<String, Int>,
    private val beforeCommit: (suspend () -> Unit)?,
    private val iosDb: SQLiteDatabase?
) {
    /**
     * Nothing here clears the shared collections, so entries already in them stay and are counted
     * with this pass's results.
     */
    suspend operator fun invoke() {
        Logger.i("IOSDataMigrator", "重置Android数据库")
        migrator.resetAndroidDatabase()

        progressListener?.onOverallProgress(0.1f)

        // 第二阶段：按顺序迁移各表
        IOSDataMigrator.TABLE_MIGRATION_ORDER.forEachIndexed { index, tableName ->
            try {
                // The position is 1-based against the total table count.
                progressListener?.onTableMigrationStart(tableName, index + 1, IOSDataMigrator.TABLE_MIGRATION_ORDER.size)

                val migratedCount = migrator.migrateTable(iosDb!!, tableName)

                // A count of zero is a success. A negative count marks the table failed or skipped
                // without repair, without onTableMigrationFailed and without aborting, even for a
                // core table.
                if (migratedCount >= 0) {
                    migratedTables[tableName] = migratedCount
                    progressListener?.onTableMigrationComplete(tableName, migratedCount)
                } else {
                    // 迁移失败或跳过
                    failedTables.add(tableName)
                    Logger.w("IOSDataMigrator", "表 $tableName 迁移失败或跳过")
                }

                // Tables fill the range 0.1 to 0.9. With 4 tables the steps are 0.3, 0.5, 0.7 and
                // 0.9. No step is reported for a table that threw.
                progressListener?.onOverallProgress(0.1f + (index + 1) * 0.8f / IOSDataMigrator.TABLE_MIGRATION_ORDER.size)

            } catch (e: CancellationException) {
                // Rethrown so that cancellation stops the whole pass instead of being treated as a
                // table failure and sent to repair.
                throw e
            } catch (e: Exception) {
                val errorMessage = "迁移表 $tableName 失败: ${e.message}"
                Logger.e("IOSDataMigrator", errorMessage, e)
                // 智能修复流程
                Logger.i("IOSDataMigrator", "尝试对表 $tableName 执行智能修复")
                // Only a thrown exception reaches repair. A non-negative result is recorded and
                // reported just like a normal success.
                val retryCount = migrator.attemptTableRepair(iosDb!!, tableName, e)
                if (retryCount >= 0) {
                    migratedTables[tableName] = retryCount
                    progressListener?.onTableMigrationComplete(tableName, retryCount)
                    Logger.i("IOSDataMigrator", "智能修复成功，表 $tableName: $retryCount 条记录")
                } else {
                    failedTables.add(tableName)
                    progressListener?.onTableMigrationFailed(tableName, errorMessage)
                    // 关键表迁移失败，抛出异常
                    if (tableName in listOf("DB_Wardrobe", "DB_Class", "DB_Item")) {
                        // Only these three tables abort the pass. Any other unrepaired table stays
                        // in failedTables and the loop continues. The result holds copies of the
                        // collections, so later changes do not alter it.
                        pendingFailureResult.element = IOSDataMigrator.MigrationResult(
                            false,
                            "关键表 $tableName 迁移失败，无法修复: $errorMessage",
                            migratedTables.toMap(),
                            failedTables.toList()
                        )
                        throw IOSDataMigrator.MigrationAbortException(pendingFailureResult.element?.errorMessage ?: errorMessage)
                    }
                }
            }
        }

        // 3. 后处理
        // 失败的表不足一半时继续后处理，否则取消本次恢复
        if (failedTables.size < IOSDataMigrator.TABLE_MIGRATION_ORDER.size / 2) {
            // 规范化时间戳
            migrator.normalizeTimestamps(migrator.database().openHelper.writableDatabase)
            // 添加系统键并回填历史数据
            DatabaseMigrations.addSystemKeysAndBackfill(migrator.database().openHelper.writableDatabase)
            // 迁移后再执行 24→25 的迁移修复
            DatabaseMigrations.MIGRATION_24_25.migrate(migrator.database().openHelper.writableDatabase)
            migrator.validateImportedLocationTrees()
        } else {
            // Integer division sets the limit. With 9 tables it is 9/2 = 4, so 3 failures still
            // continue and 4 abort. Every entry in failedTables counts.
            pendingFailureResult.element = IOSDataMigrator.MigrationResult(
                false,
                "迁移失败表过多，已取消本次恢复",
                migratedTables.toMap(),
                failedTables.toList()
            )
            throw IOSDataMigrator.MigrationAbortException(pendingFailureResult.element?.errorMessage ?: "迁移失败")
        }
        try {
            // Runs only after post-processing has finished. A null hook is skipped.
            beforeCommit?.invoke()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any other failure in the hook is stored with this fixed message plus the exception
            // text, then ends the pass through the same abort exception.
            pendingFailureResult.element = IOSDataMigrator.MigrationResult(
                false,
                "图片资源恢复失败，已取消本次恢复: ${e.message}",
                migratedTables.toMap(),
                failedTables.toList()
            )
            throw IOSDataMigrator.MigrationAbortException(pendingFailureResult.element?.errorMessage ?: "恢复失败")
        }
    }
}

/*
 * Runs the main body of a backup package import against the Android database. It resets the
 * database, then imports each table in TABLE_IMPORT_ORDER while reporting progress. After that it
 * runs timestamp normalization, system-key backfill, size-detail base data, legacy location
 * migration for format "1.0" and location-tree validation, and finally an optional beforeCommit
 * hook. The caller owns importedTables, failedTables and pendingFailureResult. On a failed table
 * or hook, a failure ImportResult is stored in pendingFailureResult and ImportAbortException is
 * thrown, so the caller reads the result after catching it.
 */
package com.torlenor.wardrobe.data.backup.crossplatform

import com.torlenor.wardrobe.data.backup.crossplatform.AndroidCrossPlatformBackupImporter.ImportAbortException
import com.torlenor.wardrobe.data.backup.crossplatform.AndroidCrossPlatformBackupImporter.ImportProgressListener
import com.torlenor.wardrobe.data.backup.crossplatform.AndroidCrossPlatformBackupImporter.ImportResult
import com.torlenor.wardrobe.data.database.migrations.DatabaseMigrations
import com.torlenor.wardrobe.utils.Logger
import java.io.File
import java.util.LinkedHashMap
import kotlin.jvm.internal.Ref
import java.util.concurrent.CancellationException

/**
 * Results go out through the mutable parameters, not a return value, so the caller can still see
 * partial counts after an abort.
 */
internal suspend fun AndroidCrossPlatformBackupImporter.importFromPackageBlock(
    progressListener: ImportProgressListener?,
    beforeCommit: (suspend () -> Unit)?,
    packageRoot: File,
    importedTables: LinkedHashMap<String, Int>,
    failedTables: MutableList<String>,
    pendingFailureResult: Ref.ObjectRef<ImportResult?>,
): Unit {
                        // The reset happens before any table import, so rows come only from this
                        // package; overall progress then starts at 10%.
                        resetAndroidDatabase()
                        progressListener?.onOverallProgress(0.10f)
                        AndroidCrossPlatformBackupImporter.TABLE_IMPORT_ORDER.forEachIndexed { index, tableType ->
                            val tableIndex = index + 1
                            try {
                                progressListener?.onTableImportStart(tableType, tableIndex, AndroidCrossPlatformBackupImporter.TABLE_IMPORT_ORDER.size)
                                val importedCount = importTable(packageRoot, tableType)
                                importedTables[tableType.tableName] = importedCount
                                progressListener?.onTableImportComplete(tableType, importedCount)
                            } catch (error: CancellationException) {
                                // Cancellation is rethrown unchanged so that coroutine
                                // cancellation is not recorded as a table failure.
                                throw error
                            } catch (error: Exception) {
                                val message = "导入 ${tableType.tableName} 失败: ${error.message}"
                                Logger.e("CrossPlatformImporter", message, error)
                                failedTables.add(tableType.tableName)
                                progressListener?.onTableImportFailed(tableType, message)
                                // toMap and toList take copies, so the stored result keeps the
                                // tables imported up to this point.
                                pendingFailureResult.element = ImportResult(
                                    false,
                                    message,
                                    importedTables.toMap(),
                                    failedTables.toList()
                                )
                                // Throwing exits forEachIndexed, so the remaining tables are
                                // skipped and this loop adds at most one failed name.
                                throw ImportAbortException(message)
                            }
                            // Table import covers the progress range from 10% to 88%.
                            progressListener?.onOverallProgress(0.10f + (0.78f * tableIndex / AndroidCrossPlatformBackupImporter.TABLE_IMPORT_ORDER.size))
                        }

                        // These steps run only after every table has imported without an
                        // exception.
                        normalizeTimestamps(database().openHelper.writableDatabase)
                        DatabaseMigrations.addSystemKeysAndBackfill(
                            database().openHelper.writableDatabase
                        )
                        ensureSizeDetailBaseDataAfterImport()
                        // The legacy location steps apply only to packages whose format version is
                        // exactly "1.0".
                        if (importFormatVersion == "1.0") {
                            migrateLegacyGlobalLocations()
                            DatabaseMigrations.normalizeLegacyLocationNames(database().openHelper.writableDatabase)
                        }
                        validateImportedLocationTrees()

                        // The hook runs after validation; any non-cancellation error is turned
                        // into an import abort.
                        if (beforeCommit != null) {
                            try {
                                beforeCommit.invoke()
                            } catch (error: CancellationException) {
                                throw error
                            } catch (error: Exception) {
                                val message = "图片资源恢复失败，已取消本次导入: ${error.message}"
                                pendingFailureResult.element = ImportResult(
                                    false,
                                    message,
                                    importedTables.toMap(),
                                    failedTables.toList()
                                )
                                // The message comes from the result set just above, so the
                                // fallback text is not used on this path.
                                throw ImportAbortException(pendingFailureResult.element?.errorMessage ?: "导入失败")
                            }
                        }
                    }

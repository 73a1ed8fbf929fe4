/*
 * Backs up and restores the wardrobe data. It builds a local backup file and uploads it to a
 * WebDAV folder, and it can list or delete remote backups. For a restore, it gets a backup from
 * the cloud, a content Uri or the imported-backup store, places it in a timestamped cache
 * directory, and passes it to one shared restore path. It can also export a cross-platform zip to
 * a Uri. Building and restoring both take one Mutex, so they never overlap. Restore helpers form a
 * session: snapshot the Room files and keep a safety copy of the images, then finalize by dropping
 * the copies or roll back by putting them back.
 */
package com.torlenor.wardrobe.data.backup

import android.content.Context
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import com.torlenor.wardrobe.data.backup.crossplatform.AndroidCrossPlatformBackupExporter
import com.torlenor.wardrobe.data.backup.crossplatform.AndroidCrossPlatformBackupImporter
import com.torlenor.wardrobe.data.backup.crossplatform.runImportFromPackage
import com.torlenor.wardrobe.data.backup.crossplatform.CrossPlatformBackupSpec
import com.torlenor.wardrobe.data.backup.crossplatform.CrossPlatformBackupValidator
import com.torlenor.wardrobe.data.backup.crossplatform.ValidationResult
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.webdav.WebDAVClient
import com.torlenor.wardrobe.data.webdav.WebDAVConfigManager
import com.torlenor.wardrobe.data.webdav.models.WebDAVErrorType
import com.torlenor.wardrobe.data.webdav.models.WebDAVException
import com.torlenor.wardrobe.data.webdav.models.WebDAVFileInfo
import com.torlenor.wardrobe.data.webdav.models.WebDAVResult
import com.torlenor.wardrobe.utils.DatabaseSchemaValidator
import com.torlenor.wardrobe.utils.ImagePathManager
import com.torlenor.wardrobe.utils.Logger
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 备份管理器
 */
@Singleton
class BackupManager @Inject constructor(
    @ApplicationContext internal val context: Context,
    private val webDAVClient: WebDAVClient,
    private val configManager: WebDAVConfigManager,
    internal val dataCollector: BackupDataCollector,
    internal val fileCompressor: FileCompressor,
    internal val schemaValidator: DatabaseSchemaValidator,
    internal val iosDataMigrator: IOSDataMigrator,
    private val crossPlatformBackupImporter: AndroidCrossPlatformBackupImporter,
    private val crossPlatformBackupExporter: AndroidCrossPlatformBackupExporter,
    internal val importedBackupStore: ImportedBackupStore,
    private val wardrobeDatabase: WardrobeDatabase
) {
    companion object {
        /**
         * Log tag used by every Logger call in this class.
         */
        private const val TAG = "BackupManager"
        /**
         * Remote folder, relative to the WebDAV root, that holds uploaded backups; upload,
         * download, delete and listing all build their paths from it.
         */
        private const val BACKUP_DIR_NAME = "无忧衣橱"
        /**
         * Prefix for cache directories used during a restore; a millisecond timestamp is appended
         * so that two calls do not share a directory.
         */
        private const val TEMP_DIR_NAME = "backup_temp"
        /**
         * Appended to the live images directory path to name the safety copy that is kept while
         * restored images replace it.
         */
        private const val SAFETY_BACKUP_SUFFIX = ".safety_backup"
    }

    /**
     * Where copies of the database files were written before a restore. relatedFileNames lists
     * every name the restore may touch, including ones that did not exist and were not copied.
     */
    internal data class DatabaseRestoreSnapshot(
        val snapshotDir: File,
        val databaseName: String,
        val relatedFileNames: List<String>
    )

    /**
     * Records how the images directory was changed, so the change can be undone or made permanent.
     * backupDir is the moved-away original; the two flags tell rollback whether originals existed
     * and whether they were actually moved.
     */
    internal data class ImageRestoreState(
        val targetDir: File,
        val backupDir: File?,
        val hadOriginalImages: Boolean,
        val originalImagesMoved: Boolean
    )

    /**
     * State for a restore in progress. imageRestoreState is mutable and starts null;
     * finalizeRestoreSession and rollbackRestoreSession both set it back to null after handling
     * it.
     */
    internal data class RestoreSession(
        val databaseSnapshot: DatabaseRestoreSnapshot,
        var imageRestoreState: ImageRestoreState? = null
    )

    /**
     * Serializes building a backup and restoring one, so the database is never snapshotted while
     * it is being replaced. A kotlinx Mutex is not reentrant: code holding it must not call
     * createTemporaryBackupFile or restorePreparedBackup again, or it will suspend forever.
     */
    private val backupRestoreMutex = Mutex()

    /**
     * 执行完整备份流程
     */
    suspend fun performBackup(
        progressCallback: ((Float) -> Unit)? = null
    ): WebDAVResult<String> = withContext(Dispatchers.IO) {
        /**
         * Kept outside the try so the finally block can delete the built file on every exit path,
         * including early returns after it was set.
         */
        var tempBackupFile: File? = null

        return@withContext try {
            // 1. 初始化WebDAV客户端
            val config = configManager.getCurrentConfig()
            // Incomplete settings and a failed client initialize both return AUTHENTICATION_FAILED
            // with status 0 before any file is built. The same guard appears in every cloud
            // operation here.
            if (!config.isConfigComplete()) {
                return@withContext WebDAVResult.Error(
                    WebDAVException(WebDAVErrorType.AUTHENTICATION_FAILED, 0, "WebDAV配置不完整")
                )
            }

            if (!webDAVClient.initialize(config)) {
                return@withContext WebDAVResult.Error(
                    WebDAVException(WebDAVErrorType.AUTHENTICATION_FAILED, 0, "WebDAV客户端初始化失败")
                )
            }

            // Building the file takes the Mutex. Its 0..1 progress is mapped into 0.05..0.8 of the
            // overall bar; for example, 0.5 becomes 0.05 + 0.375 = 0.425.
            val preparedResult = createTemporaryBackupFile(
                progressCallback = { progress ->
                    progressCallback?.invoke(0.05f + progress * 0.75f)
                }
            )
            if (preparedResult.isError()) {
                // An Error result is assumed to carry an exception, so the non-null assertion
                // passes that exception straight on.
                return@withContext WebDAVResult.Error(preparedResult.getErrorOrNull()!!)
            }
            val backupFile = preparedResult.getOrNull()
                ?: return@withContext WebDAVResult.Error(
                    WebDAVException(WebDAVErrorType.FILE_NOT_FOUND, 0, "备份文件生成失败")
                )
            // Recorded only after a successful build, so the finally block cleans up only a file
            // that exists.
            tempBackupFile = backupFile
            progressCallback?.invoke(0.8f)

            // 2. 确保云端目录存在
            val dirResult = ensureBackupDirectoryExists()
            // A failure here stops the backup before upload; the local file is still removed by
            // the finally block.
            if (dirResult.isError()) {
                return@withContext WebDAVResult.Error(dirResult.getErrorOrNull()!!)
            }
            progressCallback?.invoke(0.85f)

            // 3. 上传到云端
            val remotePath = "$BACKUP_DIR_NAME/${backupFile.name}"
            // Upload progress fills the last 15 percent of the bar: 0.85 + p × 0.15, so halfway
            // through the upload shows 0.925.
            val uploadResult = webDAVClient.uploadFile(
                localFile = backupFile,
                remotePath = remotePath,
                progressCallback = { uploadProgress ->
                    progressCallback?.invoke(0.85f + uploadProgress * 0.15f)
                }
            )

            when (uploadResult) {
                is WebDAVResult.Success -> {
                    // The success value is the uploaded file name with a trailing .wyw removed;
                    // for example, wardrobe_1.wyw becomes wardrobe_1. A name without that suffix
                    // is returned unchanged.
                    WebDAVResult.Success(backupFile.name.removeSuffix(".wyw"))
                }
                is WebDAVResult.Error -> WebDAVResult.Error(uploadResult.exception)
            }

        } catch (e: Exception) {
            // Any unexpected exception becomes an UNKNOWN error that keeps the cause, so callers
            // only ever see a WebDAVResult.
            Logger.e(TAG, "备份流程失败", e)
            WebDAVResult.Error(
                WebDAVException(WebDAVErrorType.UNKNOWN, 0, "备份失败: ${e.message}", e)
            )
        } finally {
            // 清理临时文件
            tempBackupFile?.let {
                // This deletes the whole parent directory of the backup file, not just the file.
                cleanupTemporaryBackupFile(it)
            }
        }
    }

    /**
     * 获取云端备份列表
     */
    suspend fun listCloudBackups(): WebDAVResult<List<WebDAVFileInfo>> = withContext(Dispatchers.IO) {
        return@withContext try {
            val config = configManager.getCurrentConfig()
            if (!config.isConfigComplete()) {
                return@withContext WebDAVResult.Error(
                    WebDAVException(WebDAVErrorType.AUTHENTICATION_FAILED, 0, "WebDAV配置不完整")
                )
            }

            if (!webDAVClient.initialize(config)) {
                return@withContext WebDAVResult.Error(
                    WebDAVException(WebDAVErrorType.AUTHENTICATION_FAILED, 0, "WebDAV客户端初始化失败")
                )
            }

            // Lists only the backup folder. A listing error is returned as is.
            when (val result = webDAVClient.listFiles(BACKUP_DIR_NAME)) {
                is WebDAVResult.Success -> {
                    // Drops directories and entries that isBackupFile rejects, and sorts the rest
                    // newest first by lastModified.
                    val backupFiles = result.data
                        .filter { it.isBackupFile() && !it.isDirectory }
                        .sortedByDescending { it.lastModified }

                    WebDAVResult.Success(backupFiles)
                }
                is WebDAVResult.Error -> result
            }

        } catch (e: Exception) {
            Logger.e(TAG, "获取备份列表失败", e)
            WebDAVResult.Error(
                WebDAVException(WebDAVErrorType.UNKNOWN, 0, "获取备份列表失败: ${e.message}", e)
            )
        }
    }

    /**
     * 执行完整恢复流程
     */
    suspend fun restoreBackup(
        backupFileName: String,
        progressCallback: ((Float) -> Unit)? = null
    ): WebDAVResult<Unit> = withContext(Dispatchers.IO) {
        // Named with the current time in milliseconds; the finally block deletes it on every exit,
        // including early returns before mkdirs.
        val tempDir = File(context.cacheDir, "${TEMP_DIR_NAME}_${System.currentTimeMillis()}")

        return@withContext try {
            // 1. 初始化WebDAV客户端
            val config = configManager.getCurrentConfig()
            if (!config.isConfigComplete()) {
                return@withContext WebDAVResult.Error(
                    WebDAVException(WebDAVErrorType.AUTHENTICATION_FAILED, 0, "WebDAV配置不完整")
                )
            }

            if (!webDAVClient.initialize(config)) {
                return@withContext WebDAVResult.Error(
                    WebDAVException(WebDAVErrorType.AUTHENTICATION_FAILED, 0, "WebDAV客户端初始化失败")
                )
            }

            // 0.1 marks a finished client setup. The download then fills 0.1..0.6 and the restore
            // fills 0.6..1.0.
            progressCallback?.invoke(0.1f)

            // 2. 准备临时目录
            tempDir.mkdirs()

            // 3. 从WebDAV下载备份文件
            val remotePath = "$BACKUP_DIR_NAME/$backupFileName"
            // The local name keeps only the last path segment of the remote name, so a name
            // containing slashes or .. cannot write outside tempDir.
            val downloadedFile = File(tempDir, localBackupFileName(backupFileName))

            when (val downloadResult = webDAVClient.downloadFile(
                remotePath = remotePath,
                localFile = downloadedFile,
                progressCallback = { progress ->
                    progressCallback?.invoke(0.1f + progress * 0.5f) // 下载占50%进度
                }
            )) {
                is WebDAVResult.Error -> {
                    // A failed download ends the call here. Any other result, Success included,
                    // falls through to the restore.
                    return@withContext WebDAVResult.Error(downloadResult.exception)
                }
                else -> {}
            }

            // The restore result becomes the method result. restorePreparedBackup takes the Mutex
            // itself, so this method must not hold it.
            restorePreparedBackup(
                backupFile = downloadedFile,
                progressCallback = { progress ->
                    progressCallback?.invoke(0.6f + progress * 0.4f)
                }
            )

        } catch (e: Exception) {
            Logger.e(TAG, "备份恢复失败", e)
            WebDAVResult.Error(
                WebDAVException(WebDAVErrorType.UNKNOWN, 0, "备份恢复失败: ${e.message}", e)
            )
        } finally {
            // 清理临时文件
            cleanupTempFiles(tempDir)
        }
    }

    /**
     * 从本地 Uri 触发恢复流程。
     */
    suspend fun restoreBackupFromLocalUri(
        uri: Uri,
        displayName: String,
        progressCallback: ((Float) -> Unit)? = null
    ): WebDAVResult<Unit> = withContext(Dispatchers.IO) {
        // Same timestamped layout as restoreBackup; the finally block always deletes it.
        val tempDir = File(context.cacheDir, "${TEMP_DIR_NAME}_${System.currentTimeMillis()}")

        return@withContext try {
            tempDir.mkdirs()
            progressCallback?.invoke(0.05f)

            // displayName goes through the same last-segment rule as remote names; a blank name, .
            // or .. falls back to local_backup.wyw.
            val localBackupFile = File(tempDir, localBackupFileName(displayName))

            // openInputStream returning null gives FILE_NOT_FOUND. A missing file may also throw
            // instead, and the catch below turns that into an UNKNOWN error.
            context.contentResolver.openInputStream(uri)?.use { input ->
                localBackupFile.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    var bytesRead: Int
                    // Copies in 8 KB chunks until read returns -1; both streams are closed by use,
                    // even on error.
                    while (input.read(buffer).also { bytesRead = it } != -1) {
                        output.write(buffer, 0, bytesRead)
                    }
                    output.flush()
                }
            } ?: return@withContext WebDAVResult.Error(
                WebDAVException(WebDAVErrorType.FILE_NOT_FOUND, 0, "无法读取本地备份文件")
            )

            // Copying the Uri counts as the first 20 percent; the restore then maps its 0..1
            // progress to 0.2 + p × 0.8.
            progressCallback?.invoke(0.2f)

            restorePreparedBackup(
                backupFile = localBackupFile,
                progressCallback = { progress ->
                    progressCallback?.invoke(0.2f + progress * 0.8f)
                }
            )
        } catch (e: Exception) {
            Logger.e(TAG, "从本地备份恢复失败", e)
            WebDAVResult.Error(
                WebDAVException(WebDAVErrorType.UNKNOWN, 0, "本地备份恢复失败: ${e.message}", e)
            )
        } finally {
            cleanupTempFiles(tempDir)
        }
    }

    /**
     * Public entry for building a backup file under the shared Mutex. IO work runs inside the
     * lock, so a restore waiting on the lock starts only after the file is complete.
     */
    suspend fun createTemporaryBackupFile(
        progressCallback: ((Float) -> Unit)? = null
    ): WebDAVResult<File> = backupRestoreMutex.withLock {
        withContext(Dispatchers.IO) {
            // The caller owns the returned file and should release it with
            // cleanupTemporaryBackupFile, as performBackup does in its finally block.
            buildTemporaryBackupFile(progressCallback)
        }
    }

    /**
     * Restores from a file the caller already holds. The caller keeps ownership: this path does
     * not delete backupFile.
     */
    suspend fun restoreBackupFromPreparedFile(
        backupFile: File,
        progressCallback: ((Float) -> Unit)? = null
    ): WebDAVResult<Unit> = restorePreparedBackup(
        backupFile = backupFile,
        progressCallback = progressCallback
    )

    /**
     * Removes the parent directory of the file, and with it everything else in that directory. A
     * file without a parent leaves nothing removed.
     */
    fun cleanupTemporaryBackupFile(backupFile: File) {
        backupFile.parentFile?.let { cleanupTempFiles(it) }
    }

    suspend fun calculateBackupFileSha256(backupFile: File): String {
        // Passes the checksum request to the compressor; exceptions from it are not caught here.
        return fileCompressor.calculateChecksum(backupFile)
    }

    suspend fun listImportedBackups(): List<ImportedBackupInfo> = withContext(Dispatchers.IO) {
        // Reads the imported-backup list on the IO dispatcher; exceptions are not caught.
        importedBackupStore.listBackups()
    }

    suspend fun buildCrossPlatformBackupFileName(): String = withContext(Dispatchers.IO) {
        // Uses data stats to build the zip name. If collecting stats throws, it logs a warning and
        // falls back to the name made with no stats, so this call does not fail.
        runCatching {
            dataCollector.collectDataStats().let { stats -> CrossPlatformBackupSpec.createZipFileName(stats) }
        }.onFailure { error ->
            Logger.w(TAG, "生成跨平台备份文件名失败，回退默认名称", error)
        }.getOrElse {
            CrossPlatformBackupSpec.createZipFileName()
        }
    }

    suspend fun restoreImportedBackup(
        importId: String,
        progressCallback: ((Float) -> Unit)? = null
    ): WebDAVResult<Unit> = withContext(Dispatchers.IO) {
        return@withContext try {
            // An unknown importId becomes FILE_NOT_FOUND before any lock is taken.
            val importedBackup = importedBackupStore.getBackup(importId)
                ?: return@withContext WebDAVResult.Error(
                    WebDAVException(WebDAVErrorType.FILE_NOT_FOUND, 0, "已导入的备份文件不存在")
                )

            // The stored raw file is restored in place and is not removed afterward, so the same
            // import can be restored again.
            restorePreparedBackup(
                backupFile = importedBackup.rawFile,
                progressCallback = progressCallback
            )
        } catch (e: Exception) {
            Logger.e(TAG, "恢复已导入备份失败", e)
            WebDAVResult.Error(
                WebDAVException(WebDAVErrorType.UNKNOWN, 0, "恢复已导入备份失败: ${e.message}", e)
            )
        }
    }

    suspend fun deleteImportedBackup(importId: String): WebDAVResult<Unit> = withContext(Dispatchers.IO) {
        return@withContext try {
            // A false result from the store, for example an id that is already gone, is reported
            // as FILE_NOT_FOUND rather than success.
            val deleted = importedBackupStore.deleteBackup(importId)
            if (deleted) {
                WebDAVResult.Success(Unit)
            } else {
                WebDAVResult.Error(
                    WebDAVException(WebDAVErrorType.FILE_NOT_FOUND, 0, "备份文件不存在或已删除")
                )
            }
        } catch (e: Exception) {
            Logger.e(TAG, "删除已导入备份失败", e)
            WebDAVResult.Error(
                WebDAVException(WebDAVErrorType.UNKNOWN, 0, "删除已导入备份失败: ${e.message}", e)
            )
        }
    }

    suspend fun exportCrossPlatformBackupToUri(
        uri: Uri,
        targetFileName: String,
        progressCallback: ((Float) -> Unit)? = null
    ): Result<String> = withContext(Dispatchers.IO) {
        // Created before the try so the finally block always removes it, whether the export
        // succeeds or fails.
        val exportDir = File(context.cacheDir, "backup_temp_cross_platform_${System.currentTimeMillis()}")
        exportDir.mkdirs()
        // The working file uses the cleaned name, which is also the success value returned below.
        val exportFile = File(exportDir, sanitizeExportFileName(targetFileName))

        return@withContext try {
            progressCallback?.invoke(0.05f)
            // The zip step takes 0.05..0.88 of the bar. A failed Result returns that error at
            // once; the finally block still cleans up.
            crossPlatformBackupExporter.exportToZip(
                outputFile = exportFile,
                progressCallback = { progress ->
                    progressCallback?.invoke(0.05f + progress * 0.83f)
                }
            ).getOrElse { error ->
                return@withContext Result.failure(error)
            }

            progressCallback?.invoke(0.88f)
            // The copy to the Uri fills 0.88..1.0. If the Uri cannot be opened, the exception is
            // caught below and returned as Result.failure.
            copyFileToUri(exportFile, uri) { copyProgress ->
                progressCallback?.invoke(0.88f + copyProgress * 0.12f)
            }

            Result.success(exportFile.name)
        } catch (e: Exception) {
            Logger.e(TAG, "导出跨端备份失败", e)
            Result.failure(e)
        } finally {
            cleanupTempFiles(exportDir)
        }
    }

    /**
     * 删除云端备份文件
     */
    suspend fun deleteCloudBackup(backupFileName: String): WebDAVResult<Unit> = withContext(Dispatchers.IO) {
        // Same configuration guard as the other cloud calls; the delete result from the client is
        // returned unchanged.
        return@withContext try {
            val config = configManager.getCurrentConfig()
            if (!config.isConfigComplete()) {
                return@withContext WebDAVResult.Error(
                    WebDAVException(WebDAVErrorType.AUTHENTICATION_FAILED, 0, "WebDAV配置不完整")
                )
            }

            if (!webDAVClient.initialize(config)) {
                return@withContext WebDAVResult.Error(
                    WebDAVException(WebDAVErrorType.AUTHENTICATION_FAILED, 0, "WebDAV客户端初始化失败")
                )
            }

            // The name is appended to the backup folder as given, with no last-segment cleaning
            // like the restore paths use.
            webDAVClient.deleteFile("$BACKUP_DIR_NAME/$backupFileName")

        } catch (e: Exception) {
            Logger.e(TAG, "删除备份失败", e)
            WebDAVResult.Error(
                WebDAVException(WebDAVErrorType.UNKNOWN, 0, "删除备份失败: ${e.message}", e)
            )
        }
    }

    /**
     * 确保云端备份目录存在
     */
    private suspend fun ensureBackupDirectoryExists(): WebDAVResult<Unit> {
        // Any outcome other than a confirmed true, including an error from the existence check,
        // leads to a create attempt. The create result becomes the method result.
        return try {
            // 检查目录是否存在
            val existsResult = webDAVClient.fileExists(BACKUP_DIR_NAME)
            if (existsResult.isSuccess() && existsResult.getOrNull() == true) {
                WebDAVResult.Success(Unit)
            } else {
                // 目录不存在，创建目录
                webDAVClient.createDirectory(BACKUP_DIR_NAME)
            }

        } catch (e: Exception) {
            // Exceptions here are reported as SERVER_ERROR, unlike the UNKNOWN used by the public
            // methods.
            Logger.e(TAG, "检查/创建备份目录失败", e)
            WebDAVResult.Error(
                WebDAVException(WebDAVErrorType.SERVER_ERROR, 0, "创建备份目录失败: ${e.message}", e)
            )
        }
    }

    /**
     * The single gate for every restore source; the cloud, Uri, imported and prepared-file paths
     * all end here, under the shared Mutex.
     */
    internal suspend fun restorePreparedBackup(
        backupFile: File,
        progressCallback: ((Float) -> Unit)? = null
    ): WebDAVResult<Unit> = backupRestoreMutex.withLock {
        withContext(Dispatchers.IO) {
            runRestorePreparedBackup(progressCallback, backupFile)
        }
    }

    internal suspend fun performIOSDataMigration(
        extractDir: File,
        restoreSession: RestoreSession? = null,
        progressCallback: ((Float) -> Unit)? = null
    ): IOSDataMigrator.MigrationResult = withContext(Dispatchers.IO) {
        // Runs the migration on the IO dispatcher with this manager and the optional session; its
        // result is returned unchanged.
        MigrationBlock(extractDir, this@BackupManager, restoreSession, progressCallback).invoke()
    }

    internal suspend fun performCrossPlatformBackupImport(
        packageRoot: File,
        restoreSession: RestoreSession? = null,
        progressCallback: ((Float) -> Unit)? = null
    ): AndroidCrossPlatformBackupImporter.ImportResult = withContext(Dispatchers.IO) {
        try {
            // Importer progress is mapped to 0.28 + p × 0.7, so the import fills 0.28..0.98. The
            // beforeCommit step restores images from the package root before the importer commits.
            crossPlatformBackupImporter.runImportFromPackage(
                packageRoot = packageRoot,
                progressListener = CrossPlatformImportProgressListener { progress ->
                    progressCallback?.invoke(0.28f + progress * 0.7f)
                },
                beforeCommit = { restoreImageFilesForImport(packageRoot, restoreSession) }
            )
        } catch (e: Exception) {
            Logger.e(TAG, "跨端 JSON 导入过程异常", e)
            // Any exception becomes a failed ImportResult carrying the message, so callers only
            // check the result.
            AndroidCrossPlatformBackupImporter.ImportResult(
                false,
                "导入过程异常: ${e.message}"
            )
        }
    }

    /**
     * 检测备份是否为iOS格式
     * 通过检查表结构特征来判断来源，检测失败时按iOS备份处理
     */
    internal fun detectIOSBackup(dbFile: File): Boolean {
        // Reads column names of three tables and scores each one. The backup counts as iOS only
        // when iosScore is strictly greater than androidScore.
        return try {
            SQLiteDatabase.openDatabase(dbFile.absolutePath, null, SQLiteDatabase.OPEN_READONLY).use { database ->
                var androidScore = 0
                var iosScore = 0

                try {
                    database.rawQuery("PRAGMA table_info(DB_SubClass)", null).use { cursor ->
                        var hasUserId = false
                        var hasWardrobeId = false
                        while (cursor.moveToNext()) {
                            when (cursor.getString(cursor.getColumnIndexOrThrow("name"))) {
                                "userID" -> hasUserId = true
                                "wardrobeID" -> hasWardrobeId = true
                            }
                        }
                        if (hasUserId && hasWardrobeId) {
                            androidScore++
                        } else {
                            iosScore += 2
                        }
                    }
                } catch (e: Exception) {
                    // 表结构读取失败时跳过该项判断
                }

                try {
                    // Same 2-to-1 weighting for DB_Tag. A query that throws skips this test
                    // without adding points.
                    database.rawQuery("PRAGMA table_info(DB_Tag)", null).use { cursor ->
                        var hasUserId = false
                        var hasWardrobeId = false
                        while (cursor.moveToNext()) {
                            when (cursor.getString(cursor.getColumnIndexOrThrow("name"))) {
                                "userID" -> hasUserId = true
                                "wardrobeID" -> hasWardrobeId = true
                            }
                        }
                        if (hasUserId && hasWardrobeId) {
                            androidScore++
                        } else {
                            iosScore += 2
                        }
                    }
                } catch (e: Exception) {
                    // 表结构读取失败时跳过该项判断
                }

                try {
                    database.rawQuery("PRAGMA table_info(DB_Item)", null).use { cursor ->
                        var hasImageName = false
                        var hasImgName = false
                        var hasGlobalOrder = false
                        var hasSeasonInt = false
                        while (cursor.moveToNext()) {
                            when (cursor.getString(cursor.getColumnIndexOrThrow("name"))) {
                                "imageName" -> hasImageName = true
                                "imgName" -> hasImgName = true
                                "globalOrder" -> hasGlobalOrder = true
                                "season_int" -> hasSeasonInt = true
                            }
                        }
                        // Each of the three DB_Item checks adds at most one point. Example:
                        // DB_SubClass lacks wardrobeID (iOS 2), DB_Tag has both ids (Android 1),
                        // and DB_Item has imgName, globalOrder and season_int (Android 2). The
                        // result is 2 > 2, which is false, so the backup is treated as Android.
                        if (hasImageName && !hasImgName) {
                            iosScore++
                        }
                        if (!hasGlobalOrder || !hasSeasonInt) {
                            iosScore++
                        }
                        if (hasImgName && hasGlobalOrder && hasSeasonInt) {
                            androidScore++
                        }
                    }
                } catch (e: Exception) {
                    // 表结构读取失败时跳过该项判断
                }

                iosScore > androidScore
            }
        } catch (e: Exception) {
            // If the file cannot be opened as SQLite at all, it is treated as an iOS backup.
            Logger.w(TAG, "iOS备份检测失败，假设为iOS备份: ${e.message}")
            true
        }
    }

    /**
     * 图片文件恢复（兼容 Android 和 iOS 格式）
     */
    internal suspend fun restoreImagesOnly(
        extractDir: File,
        retainBackupOnSuccess: Boolean = false
    ): WebDAVResult<ImageRestoreState?> =
        withContext(Dispatchers.IO) {
            // Captured before any move, because the catch block needs these values to rebuild an
            // ImageRestoreState for rollback.
            val targetImagesDir = ImagePathManager.getOriginalImagesDirectory(context)
            val hadOriginalImages = targetImagesDir.exists()
            var tempBackupDir: File? = null
            var originalImagesMoved = false

            try {
                // 自动检测嵌套images目录
                val rawImagesDir = File(extractDir, "images")
                // May return a nested images/images directory; see resolveExtractedImagesDir.
                val sourceImagesDir = resolveExtractedImagesDir(rawImagesDir)

                if (!sourceImagesDir.exists() || !sourceImagesDir.isDirectory) {
                    // With no images in the backup, the current images are left untouched and no
                    // state is returned.
                    return@withContext WebDAVResult.Success(null)
                }

                // Counts files at every depth; the count after the move must match this number.
                val extractedCount =
                    sourceImagesDir.walkTopDown().filter { it.isFile }.count()

                // 创建不重名的安全备份目录
                if (hadOriginalImages) {
                    // Finds a free safety path so an older leftover copy is never overwritten.
                    val backupDir = createUniqueImageSafetyBackup(targetImagesDir)

                    // 移动原目录为临时备份
                    if (!targetImagesDir.renameTo(backupDir)) {
                        // Throwing before tempBackupDir is set leaves originalImagesMoved false.
                        // In that case rollback sees that originals were never moved and does
                        // nothing.
                        throw Exception("无法重命名图片目录为备份")
                    }
                    tempBackupDir = backupDir
                    // Set only after the rename succeeds; rollback depends on this flag to move
                    // the originals back.
                    originalImagesMoved = true
                }

                // 尝试重命名，如果失败则使用复制
                val renamed = sourceImagesDir.renameTo(targetImagesDir)
                if (!renamed) {
                    Logger.w(TAG, "重命名失败（可能跨文件系统），改用复制方式")
                    // Copy fallback. The target path is empty at this point, because originals
                    // were moved away or never existed, so overwrite only matters for paths
                    // created during the copy. The extracted source stays in place for temp
                    // cleanup to remove.
                    sourceImagesDir.copyRecursively(targetImagesDir, overwrite = true)
                }

                // 验证恢复后的图片数量
                val restoredCount = targetImagesDir.walkTopDown()
                    .filter { it.isFile }
                    .count()

                // Example: 12 extracted files but 11 after the copy throws here, and the catch
                // block rolls back to the original images.
                if (restoredCount != extractedCount) {
                    throw Exception("图片数量不匹配: 期望 $extractedCount，实际 $restoredCount")
                }

                val restoreState = ImageRestoreState(
                    targetDir = targetImagesDir,
                    backupDir = tempBackupDir,
                    hadOriginalImages = hadOriginalImages,
                    originalImagesMoved = originalImagesMoved
                )

                // By default the safety copy is deleted right away and no state is returned. With
                // retainBackupOnSuccess, the copy is kept and its state returned, so a later
                // session rollback can still undo the images after the data step.
                if (!retainBackupOnSuccess) {
                    finalizeImageRestoreState(restoreState)
                    // Cleared so the catch block, if reached afterward, does not try to restore
                    // from a deleted copy.
                    tempBackupDir = null
                }

                Logger.i(TAG, "✅ 图片恢复成功")
                WebDAVResult.Success(if (retainBackupOnSuccess) restoreState else null)

            } catch (e: Exception) {
                Logger.e(TAG, "❌ 图片文件恢复失败: ${e.message}", e)

                try {
                    // Rollback uses the flags as they stood when the failure happened. A rollback
                    // error is attached to the original exception as suppressed, so the first
                    // cause stays primary.
                    rollbackImageRestoreState(
                        ImageRestoreState(
                            targetDir = targetImagesDir,
                            backupDir = tempBackupDir,
                            hadOriginalImages = hadOriginalImages,
                            originalImagesMoved = originalImagesMoved
                        )
                    )
                } catch (rollbackError: Exception) {
                    Logger.e(TAG, "❌ 回滚过程中发生错误", rollbackError)
                    e.addSuppressed(rollbackError)
                }

                WebDAVResult.Error(
                    WebDAVException(
                        WebDAVErrorType.UNKNOWN,
                        0,
                        "图片文件恢复失败: ${e.message}",
                        e
                    )
                )
            }
        }

    private fun createUniqueImageSafetyBackup(targetImagesDir: File): File {
        // Tries <path>.safety_backup, then .safety_backup.1, .safety_backup.2 and so on. If the
        // first two exist, the result ends in .safety_backup.2.
        var backupDir = File(targetImagesDir.absolutePath + SAFETY_BACKUP_SUFFIX)
        var suffix = 1
        while (backupDir.exists()) {
            backupDir = File(targetImagesDir.absolutePath + "$SAFETY_BACKUP_SUFFIX.$suffix")
            suffix++
        }
        return backupDir
    }

    private fun resolveExtractedImagesDir(rawImagesDir: File): File {
        // A missing path, or one that is not a directory, is returned unchanged; the caller then
        // treats it as having no images.
        if (!rawImagesDir.exists() || !rawImagesDir.isDirectory) {
            return rawImagesDir
        }

        val topLevelFiles = rawImagesDir.listFiles()
        val topLevelRegularFiles = topLevelFiles?.filter { it.isFile } ?: emptyList()
        val topLevelDirectories = topLevelFiles?.filter { it.isDirectory } ?: emptyList()

        // Flattens only when images/ holds no files and exactly one subdirectory that is also
        // named images. A null listFiles gives two empty lists, so the raw path is kept.
        if (topLevelRegularFiles.isEmpty() && topLevelDirectories.size == 1) {
            val nestedCandidate = topLevelDirectories.first()
            if (nestedCandidate.name == "images") {
                Logger.w(TAG, "检测到嵌套 images 目录，自动扁平化恢复源: ${nestedCandidate.absolutePath}")
                return nestedCandidate
            }
        }

        return rawImagesDir
    }

    internal fun createRestoreSession(tempDir: File): RestoreSession {
        // A fixed name under the caller's temp directory; any leftover from an earlier run is
        // deleted so the snapshot holds only current files.
        val snapshotDir = File(tempDir, "structured_restore_snapshot")
        if (snapshotDir.exists()) {
            snapshotDir.deleteRecursively()
        }
        snapshotDir.mkdirs()

        // The database stays open; only a later rollback closes it to copy files back.
        val snapshot = snapshotCurrentDatabase(snapshotDir)
        return RestoreSession(databaseSnapshot = snapshot)
    }

    internal fun createBackupDatabaseSnapshot(snapshotDir: File): File {
        // The database is reopened afterward only if it was open on entry.
        val wasOpen = wardrobeDatabase.isOpen
        try {
            if (snapshotDir.exists()) {
                snapshotDir.deleteRecursively()
            }
            // Requires that mkdirs created the directory; check throws IllegalStateException with
            // the message if it did not.
            check(snapshotDir.mkdirs()) { "无法创建数据库快照目录" }

            val snapshot = snapshotCurrentDatabase(snapshotDir)
            val snapshotFile = File(snapshot.snapshotDir, snapshot.databaseName)
            // A missing or zero-length main file fails the snapshot; the finally block still runs
            // to reopen the database.
            check(snapshotFile.exists() && snapshotFile.isFile && snapshotFile.length() > 0L) {
                "数据库快照创建失败"
            }
            return snapshotFile
        } finally {
            if (wasOpen) {
                reopenManagedDatabase()
            }
        }
    }

    private fun snapshotCurrentDatabase(snapshotDir: File): DatabaseRestoreSnapshot {
        // The WAL is checkpointed into the main file first, so the copied wardrobe_.db alone holds
        // all committed data. Room stays open: closing it would leave the DAOs' prepared
        // statements on a closed connection. A restore closes it before copying over the files.
        checkpointManagedDatabase()

        // All four names are kept even when only some exist, so restoreDatabaseSnapshot deletes
        // any stale journal, WAL or shm file before copying.
        val relatedFileNames = listOf(
            "wardrobe_.db",
            "wardrobe_.db-journal",
            "wardrobe_.db-wal",
            "wardrobe_.db-shm"
        )

        relatedFileNames.forEach { fileName ->
            val source = context.getDatabasePath(fileName)
            if (source.exists()) {
                // A path with a database file name that exists but is not a regular file stops the
                // snapshot with an IllegalStateException.
                check(source.isFile) { "数据库相关路径不是文件: $fileName" }
                source.copyTo(File(snapshotDir, fileName), overwrite = true)
            }
        }

        val snapshotDatabaseFile = File(snapshotDir, "wardrobe_.db")
        // Only the main file is required; the side files are optional.
        check(snapshotDatabaseFile.exists()) { "当前数据库文件不存在" }

        return DatabaseRestoreSnapshot(
            snapshotDir = snapshotDir,
            databaseName = "wardrobe_.db",
            relatedFileNames = relatedFileNames
        )
    }

    /**
     * Makes the restore permanent. A null session is ignored.
     */
    internal fun finalizeRestoreSession(session: RestoreSession?) {
        if (session == null) {
            return
        }

        try {
            // A failure to delete the image safety copy is only logged. The database snapshot is
            // still removed in finally, so the session is finished either way.
            session.imageRestoreState?.let(::finalizeImageRestoreState)
        } catch (e: Exception) {
            Logger.w(TAG, "清理图片保底备份失败", e)
        } finally {
            session.databaseSnapshot.snapshotDir.deleteRecursively()
            session.imageRestoreState = null
        }
    }

    /**
     * Undoes a restore: database first, then images. Both steps are attempted even if the first
     * fails.
     */
    internal fun rollbackRestoreSession(session: RestoreSession?) {
        if (session == null) {
            return
        }

        var rollbackError: Exception? = null
        try {
            restoreDatabaseSnapshot(session.databaseSnapshot)
        } catch (e: Exception) {
            rollbackError = e
            Logger.e(TAG, "数据库回滚失败", e)
        }

        try {
            session.imageRestoreState?.let(::rollbackImageRestoreState)
        } catch (e: Exception) {
            Logger.e(TAG, "图片回滚失败", e)
            // When both steps fail, the image error is attached to the database error as
            // suppressed, so one exception reports both.
            if (rollbackError != null) {
                rollbackError.addSuppressed(e)
            } else {
                rollbackError = e
            }
        }

        if (rollbackError != null) {
            // Thrown after both attempts. The snapshot directory is not deleted on this path.
            throw IllegalStateException("备份恢复回滚未完整完成", rollbackError)
        }

        // Reached only when both steps succeeded; the snapshot copies are no longer needed.
        session.databaseSnapshot.snapshotDir.deleteRecursively()
        session.imageRestoreState = null
    }

    private fun restoreDatabaseSnapshot(snapshot: DatabaseRestoreSnapshot) {
        // Room is closed before its files are deleted and replaced, so no open connection is left
        // writing to files being swapped.
        closeManagedDatabase()
        // All related files are deleted first, so a leftover WAL or journal from the restored data
        // cannot be paired with the snapshot main file.
        deleteDatabaseRelatedFiles(snapshot.relatedFileNames)

        snapshot.relatedFileNames.forEach { fileName ->
            val target = context.getDatabasePath(fileName)
            val source = File(snapshot.snapshotDir, fileName)
            if (source.exists()) {
                source.copyTo(target, overwrite = true)
            }
        }

        // Reopens through Room and fails with IllegalStateException if the connection does not
        // come back open.
        reopenManagedDatabase()
        Logger.i(TAG, "✅ 已恢复数据库快照: ${snapshot.databaseName}")
    }

    private fun finalizeImageRestoreState(state: ImageRestoreState) {
        // Deletes the moved-away originals once the restore is accepted. If there is no copy,
        // nothing happens.
        state.backupDir
            ?.takeIf { it.exists() }
            ?.deleteRecursively()
    }

    private fun rollbackImageRestoreState(state: ImageRestoreState) {
        Logger.w(TAG, "开始回滚图片到原始状态")

        // Originals existed but were never moved, so the failure happened before anything changed.
        // Deleting the target here would destroy the untouched originals, so the method returns
        // early.
        if (state.hadOriginalImages && !state.originalImagesMoved) {
            Logger.i(TAG, "原图片目录未移动，无需回滚")
            return
        }

        // Removes whatever images the restore put in place. A failed delete throws, because moving
        // the originals back onto leftover files would mix the two sets.
        if (state.targetDir.exists() && !state.targetDir.deleteRecursively()) {
            throw IllegalStateException("无法删除恢复后的图片目录")
        }

        if (state.originalImagesMoved) {
            val backupDir = state.backupDir
                ?: throw IllegalStateException("缺少原图片安全副本路径")
            if (!backupDir.exists()) {
                throw IllegalStateException("原图片安全副本不存在")
            }

            // A rename is tried first. If it fails, the files are copied back and the safety copy
            // is deleted; either copy step failing throws.
            val restored = backupDir.renameTo(state.targetDir)
            if (restored) {
                Logger.i(TAG, "✅ 已成功回滚到原始图片（重命名方式）")
                return
            }

            Logger.w(TAG, "回滚重命名失败，使用复制方式")
            if (!backupDir.copyRecursively(state.targetDir, overwrite = true)) {
                throw IllegalStateException("复制原图片安全副本失败")
            }
            if (!backupDir.deleteRecursively()) {
                throw IllegalStateException("清理原图片安全副本失败")
            }

            Logger.i(TAG, "✅ 已成功回滚到原始图片（复制方式）")
            return
        }

        // Reached when there were no original images, so removing the restored directory brings
        // back the empty state.
        Logger.i(TAG, "✅ 已移除新恢复的图片目录，原始状态无图片")
    }

    private fun checkpointManagedDatabase() {
        // Row columns are busy, log frames and checkpointed frames. Example: (0, 10, 10) passes,
        // (1, 10, 10) fails, and (0, -1, -1), which SQLite returns when the database is not in WAL
        // mode, passes. With no row or fewer than three columns, the check is skipped.
        wardrobeDatabase.openHelper.writableDatabase.query("PRAGMA wal_checkpoint(FULL)").use { cursor ->
            if (cursor.moveToFirst() && cursor.columnCount >= 3) {
                val busy = cursor.getInt(0)
                val logFrames = cursor.getInt(1)
                val checkpointedFrames = cursor.getInt(2)
                check(busy == 0 && (logFrames < 0 || checkpointedFrames >= logFrames)) {
                    "WAL checkpoint 未完成"
                }
            }
        }
    }

    internal fun closeManagedDatabase() {
        // Closing twice is avoided; a database that is already closed is left alone.
        if (wardrobeDatabase.isOpen) {
            wardrobeDatabase.close()
        }
    }

    internal fun reopenManagedDatabase() {
        // Reading writableDatabase makes Room open the database again if it was closed; check
        // turns a closed result into an IllegalStateException.
        check(wardrobeDatabase.openHelper.writableDatabase.isOpen) { "Room数据库重新打开失败" }
    }

    internal fun deleteDatabaseRelatedFiles(fileNames: List<String>) {
        fileNames.forEach { fileName ->
            val file = context.getDatabasePath(fileName)
            // Files that do not exist are skipped. A file that exists but cannot be deleted stops
            // the call with IllegalStateException, leaving later names untouched.
            if (file.exists()) {
                check(file.delete()) { "无法删除旧数据库文件: $fileName" }
            }
        }
    }

    internal fun findCrossPlatformPackageRoot(extractDir: File): File? {
        // The extract root is checked first, then its immediate subdirectories in the order
        // listFiles returns them. The first one that validates wins; if none does, the result is
        // null.
        val candidates = mutableListOf(extractDir)
        extractDir.listFiles()?.let { entries ->
            candidates += entries.filter { it.isDirectory }
        }

        return candidates.firstOrNull { candidate ->
            val result = CrossPlatformBackupValidator.validateExtractedPackage(candidate)
            result is ValidationResult.Valid
        }
    }

    internal suspend fun performDataRestore(
        extractDir: File,
        restoreSession: RestoreSession?
    ): WebDAVResult<Unit> = withContext(Dispatchers.IO) {
        // The session is required here; a null session throws IllegalArgumentException with the
        // given message.
        restoreDataFromExtract(extractDir, requireNotNull(restoreSession) { "缺少恢复会话" })
    }

    internal fun cleanupTempFiles(tempDir: File) {
        try {
            // Errors are logged, never thrown. A deleteRecursively that returns false without
            // throwing is not reported.
            if (tempDir.exists()) {
                tempDir.deleteRecursively()
            }
        } catch (e: Exception) {
            Logger.w(TAG, "清理临时文件失败", e)
        }
    }

    private fun localBackupFileName(name: String): String {
        // Keeps only the last path segment. Examples: a/b.wyw gives b.wyw, ../x.wyw gives x.wyw,
        // and a blank name, . or .. gives local_backup.wyw.
        val baseName = File(name).name
        return if (baseName.isBlank() || baseName == "." || baseName == "..") {
            "local_backup.wyw"
        } else {
            baseName
        }
    }

    private fun sanitizeExportFileName(fileName: String): String {
        // Replaces each character in the set backslash, slash, colon, asterisk, question mark,
        // quote, angle brackets and pipe with an underscore after trimming. A blank result uses
        // the default zip name.
        val normalized = fileName.trim()
            .replace(Regex("[\\\\/:*?\"<>|]"), "_")
            .ifBlank { CrossPlatformBackupSpec.createZipFileName() }
        // The extension check ignores case. Example: " my:backup " becomes my_backup.zip, while
        // Data.ZIP is kept as it is.
        return if (normalized.lowercase().endsWith(".zip")) {
            normalized
        } else {
            "$normalized.zip"
        }
    }

    private fun copyFileToUri(
        sourceFile: File,
        targetUri: Uri,
        progressCallback: ((Float) -> Unit)? = null
    ) {
        // At least 1, so an empty file cannot cause division by zero. Progress is bytes copied
        // divided by this; a 16384-byte file read in two 8 KB chunks reports 0.5, then 1.0.
        val totalBytes = sourceFile.length().coerceAtLeast(1L)
        // Mode "w" opens the target for writing. A null stream throws, and the export caller turns
        // that into Result.failure.
        context.contentResolver.openOutputStream(targetUri, "w")?.use { output ->
            sourceFile.inputStream().use { input ->
                val buffer = ByteArray(8192)
                var totalRead = 0L
                while (true) {
                    val bytesRead = input.read(buffer)
                    if (bytesRead == -1) break
                    output.write(buffer, 0, bytesRead)
                    totalRead += bytesRead
                    progressCallback?.invoke(totalRead.toFloat() / totalBytes)
                }
                output.flush()
            }
        } ?: throw IllegalStateException("无法写入目标位置")
    }

    /**
     * 获取应用版本号
     */
    internal fun getAppVersion(): String {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // A null versionName, or a package that cannot be found, gives "unknown".
            packageInfo.versionName ?: "unknown"
        } catch (e: PackageManager.NameNotFoundException) {
            "unknown"
        }
    }

    /**
     * 诊断备份文件解压失败的原因
     */
    private fun determineExtractionError(backupFile: File): String {
        return try {
            val extension = backupFile.extension.lowercase()
            when {
                backupFile.name.endsWith(".wyw") -> {
                    // .wyw文件的特殊错误处理
                    val testDir = File(context.cacheDir, "error_diagnosis")
                    testDir.mkdirs()

                    val testCopy = File(testDir, "test_${System.currentTimeMillis()}.zip")

                    try {
                        backupFile.copyTo(testCopy)
                        testCopy.delete()
                        testDir.delete()

                        "文件格式可能损坏，建议重新下载备份"
                    } catch (copyErr: Exception) {
                        testDir.deleteRecursively()
                        "文件复制失败，可能是存储空间不足或文件权限问题"
                    }
                }
                extension == "zip" -> {
                    "ZIP文件格式验证失败，文件可能已损坏"
                }
                else -> {
                    "不支持的文件格式: ${backupFile.extension}"
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "诊断解压错误时发生异常", e)
            "未知错误: ${e.message}"
        }
    }

    /**
     * 验证核心备份文件是否存在
     * 图片目录缺失是正常的（当备份中没有图片时）
     */
    internal fun validateCoreBackupFiles(extractDir: File): Pair<Boolean, String> {
        // Returns true with a message only when the main database exists, is at least 1024 bytes,
        // and images is either absent or a directory. Every other case returns false with a
        // reason.
        return try {
            // 检查 wardrobe_.db 是否存在（必需）
            val databaseFile = File(extractDir, "wardrobe_.db")
            if (!databaseFile.exists()) {
                Logger.e(TAG, "数据库文件不存在: ${databaseFile.absolutePath}")
                return Pair(false, "备份文件中缺少数据库文件 wardrobe_.db")
            }

            // 检查数据库文件大小
            if (databaseFile.length() < 1024) {
                Logger.w(TAG, "数据库文件大小异常: ${databaseFile.length()} bytes")
                return Pair(false, "数据库文件大小异常，可能已损坏")
            }

            // 图片目录是可选的，检查但不强制
            val imagesDir = File(extractDir, "images")
            // A backup with no images directory still passes; only an images path that exists but
            // is not a directory fails.
            if (!imagesDir.exists()) {
                Logger.w(TAG, "图片目录不存在，这是正常情况（如果备份中没有图片）")
            } else if (!imagesDir.isDirectory) {
                Logger.e(TAG, "images 不是目录: ${imagesDir.absolutePath}")
                return Pair(false, "备份文件中的 images 不是有效目录")
            }

            Pair(true, "核心文件检查通过")

        } catch (e: Exception) {
            Logger.e(TAG, "检查核心文件时发生异常", e)
            // An exception during the checks becomes a false result with its message, so callers
            // never have to catch here.
            Pair(false, "检查备份文件时发生错误: ${e.message}")
        }
    }
}

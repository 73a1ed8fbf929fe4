/*
 * Handles the cloud backup flow. Uploading builds a temporary local backup file, hashes it, gets
 * an estimate, uploads it through a server session and then completes that session; restoring
 * downloads a backup and hands it to the backup manager. prepareUpload must run before
 * uploadPreparedBackup. When it succeeds, the PreparedCloudBackupUpload it returns holds the
 * temporary file, which is later deleted by uploadPreparedBackup or cancelPreparedUpload. Each
 * stage maps its own 0..1 progress into a sub-range of the caller's callback. Failures come back
 * as NetworkResult values, with repository errors re-typed by the two private extensions at the
 * end.
 */
package com.torlenor.wardrobe.data.cloudbackup

import android.content.Context
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.backup.BackupManager
import com.torlenor.wardrobe.data.network.NetworkResult
import com.torlenor.wardrobe.data.network.models.CloudBackupDownloadUrlResponse
import com.torlenor.wardrobe.data.network.models.CloudBackupRenewalResponse
import com.torlenor.wardrobe.data.network.models.CloudBackupRestoreEstimateResponse
import com.torlenor.wardrobe.data.network.models.CloudBackupUploadCompleteResponse
import com.torlenor.wardrobe.data.network.models.CloudBackupUploadEstimateResponse
import com.torlenor.wardrobe.data.repository.cloudbackup.CloudBackupRepository
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.utils.Logger
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileOutputStream
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

@Singleton
class OfficialCloudBackupManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val backupManager: BackupManager,
    private val cloudBackupRepository: CloudBackupRepository,
    private val qiniuUploadClient: QiniuUploadClient,
    @Named("qiniuUpload") private val downloadClient: OkHttpClient
) {

    /**
     * Backup creation fills progress from 0.02 to 0.88; for example, inner progress 0.5 reports
     * 0.02 + 0.43 = 0.45. Hashing reaches 0.90 and a successful estimate reaches 1.
     */
    suspend fun prepareUpload(
        storageMonths: Int,
        progressCallback: ((Float) -> Unit)? = null
    ): NetworkResult<PreparedCloudBackupUpload> {
        progressCallback?.invoke(0.02f)
        val backupResult = backupManager.createTemporaryBackupFile { progress ->
            progressCallback?.invoke(0.02f + progress * 0.86f)
        }
        if (backupResult.isError()) {
            return NetworkResult.error(
                localizedString(context, R.string.cloud_create_backup_file_failed),
                backupResult.getErrorOrNull()?.code ?: -1,
                backupResult.getErrorOrNull()
            )
        }

        // A success with no file is treated as failure, and there is no file to clean up.
        val backupFile = backupResult.getOrNull()
            ?: return NetworkResult.error(localizedString(context, R.string.cloud_create_backup_file_failed))
        progressCallback?.invoke(0.88f)
        val backupSha256 = backupManager.calculateBackupFileSha256(backupFile)
        // A blank hash means hashing failed. The file is deleted here because no prepared upload
        // is returned to take charge of it.
        if (backupSha256.isBlank()) {
            backupManager.cleanupTemporaryBackupFile(backupFile)
            return NetworkResult.error(localizedString(context, R.string.cloud_calculate_checksum_failed))
        }
        progressCallback?.invoke(0.90f)

        // The estimate uses the real file size in bytes.
        return when (val estimateResult = cloudBackupRepository.estimateUpload(backupFile.length(), storageMonths)) {
            is NetworkResult.Success -> {
                progressCallback?.invoke(1f)
                NetworkResult.success(
                    PreparedCloudBackupUpload(
                        backupFile = backupFile,
                        storageMonths = storageMonths,
                        backupSha256 = backupSha256,
                        estimate = estimateResult.data
                    )
                )
            }
            is NetworkResult.Error -> {
                // On any non-success outcome the file is deleted, since the caller gets no
                // prepared object that could clean it up later.
                backupManager.cleanupTemporaryBackupFile(backupFile)
                estimateResult.toPrepareUploadError()
            }
            is NetworkResult.Loading -> {
                backupManager.cleanupTemporaryBackupFile(backupFile)
                NetworkResult.loading()
            }
        }
    }

    /**
     * The steps are create session, upload to the session URL, then complete with the SHA-256.
     * Progress goes 0.05, 0.1, then upload from 0.1 to 0.88 (inner 0.5 gives 0.49), then 0.9 and
     * 1. The finally block deletes the temporary file on every exit, including early returns, so a
     * prepared upload cannot be reused after this call.
     */
    suspend fun uploadPreparedBackup(
        preparedUpload: PreparedCloudBackupUpload,
        progressCallback: ((Float) -> Unit)? = null
    ): NetworkResult<CloudBackupUploadCompleteResponse> {
        val backupFile = preparedUpload.backupFile
        // This is declared outside the try so the catch block can cancel the server session when
        // an exception is thrown after the session exists.
        var sessionNo: String? = null
        return try {
            progressCallback?.invoke(0.05f)
            val session = when (
                val sessionResult = cloudBackupRepository.createUploadSession(
                    fileName = backupFile.name,
                    fileSizeBytes = backupFile.length(),
                    storageMonths = preparedUpload.storageMonths
                )
            ) {
                is NetworkResult.Success -> sessionResult.data
                is NetworkResult.Error -> {
                    // Returning from inside the try still runs the finally block, so the file is
                    // removed.
                    return sessionResult.toNetworkError()
                }
                is NetworkResult.Loading -> return NetworkResult.loading()
            }.also { sessionNo = it.sessionNo }

            progressCallback?.invoke(0.1f)
            val uploadResult = qiniuUploadClient.uploadBackupFile(
                uploadUrl = session.uploadUrl,
                uploadToken = session.uploadToken,
                objectKey = session.objectKey,
                backupFile = backupFile
            ) { progress ->
                progressCallback?.invoke(0.1f + progress * 0.78f)
            }

            // A failed transfer cancels the session before reporting the error.
            if (uploadResult.isFailure) {
                cloudBackupRepository.cancelUploadSession(session.sessionNo)
                return NetworkResult.error(
                    localizedString(context, R.string.cloud_upload_backup_file_failed),
                    exception = uploadResult.exceptionOrNull()
                )
            }

            progressCallback?.invoke(0.9f)
            val completeResult = cloudBackupRepository.completeUploadSession(session.sessionNo, preparedUpload.backupSha256)
            // Only an Error cancels the session; Success or Loading is returned unchanged.
            if (completeResult is NetworkResult.Error) {
                cloudBackupRepository.cancelUploadSession(session.sessionNo)
            }
            progressCallback?.invoke(1f)
            completeResult
        } catch (e: Exception) {
            Logger.e(TAG, "Torlenor cloud backup upload failed", e)
            // Best effort: a failing cancel must not hide the original error
            sessionNo?.let { runCatching { cloudBackupRepository.cancelUploadSession(it) } }
            NetworkResult.error(localizedString(context, R.string.cloud_backup_upload_failed), exception = e)
        } finally {
            backupManager.cleanupTemporaryBackupFile(backupFile)
        }
    }

    /**
     * A null argument does nothing, so callers can pass whatever they hold.
     */
    fun cancelPreparedUpload(preparedUpload: PreparedCloudBackupUpload?) {
        preparedUpload?.let { backupManager.cleanupTemporaryBackupFile(it.backupFile) }
    }

    /**
     * The body runs on the IO dispatcher because the download uses OkHttp's blocking execute. The
     * download URL is requested with the estimate's coin cap and token. Progress is 0.05, then the
     * download from 0.05 to 0.45, then the restore from 0.45 to 1.
     */
    suspend fun restoreCloudBackup(
        requestNo: String,
        estimate: CloudBackupRestoreEstimateResponse,
        progressCallback: ((Float) -> Unit)? = null
    ): NetworkResult<Unit> = withContext(Dispatchers.IO) {
        val downloadInfo = when (
            val downloadResult = cloudBackupRepository.createDownloadUrl(
                requestNo = requestNo,
                maxCloudCoins = estimate.cloudCoinsToUse,
                estimateToken = estimate.estimateToken
            )
        ) {
            is NetworkResult.Success -> downloadResult.data
            is NetworkResult.Error -> return@withContext downloadResult.toNetworkError()
            is NetworkResult.Loading -> return@withContext NetworkResult.loading()
        }

        // A timestamped directory under the cache keeps each restore's files apart. The finally
        // block below deletes it.
        val tempDir = File(context.cacheDir, "${TEMP_DIR_NAME}_${System.currentTimeMillis()}")
        tempDir.mkdirs()
        // Despite its name, this holds the whole file name. File(it).name keeps only the last path
        // part, so "a/b/x.zip" becomes "x.zip". Blank, "." and ".." are rejected so the target
        // stays inside tempDir, and a generated name is used instead.
        val extension = downloadInfo.backup.fileName
            ?.let { File(it).name }
            ?.takeIf { it.isNotBlank() && it != "." && it != ".." }
            ?: "cloud_backup_${System.currentTimeMillis()}.zip.wyw"
        val targetFile = File(tempDir, extension)

        // The try turns exceptions thrown by downloadBackupFile, such as an HTTP failure or a
        // missing body, into an error result.
        return@withContext try {
            progressCallback?.invoke(0.05f)
            downloadBackupFile(downloadInfo, targetFile) { progress ->
                progressCallback?.invoke(0.05f + progress * 0.4f)
            }

            val restoreResult = backupManager.restoreBackupFromPreparedFile(targetFile) { progress ->
                progressCallback?.invoke(0.45f + progress * 0.55f)
            }

            if (restoreResult.isSuccess()) {
                NetworkResult.success(Unit)
            } else {
                NetworkResult.error(
                    localizedString(context, R.string.cloud_backup_restore_failed),
                    restoreResult.getErrorOrNull()?.code ?: -1,
                    restoreResult.getErrorOrNull()
                )
            }
        } catch (e: Exception) {
            Logger.e(TAG, "Torlenor cloud backup restore failed", e)
            NetworkResult.error(localizedString(context, R.string.cloud_backup_restore_failed), exception = e)
        } finally {
            // The downloaded file is removed whether the restore succeeded, failed or threw.
            tempDir.deleteRecursively()
        }
    }

    suspend fun renewCloudBackup(
        storageMonths: Int,
        requestNo: String
    ): NetworkResult<CloudBackupRenewalResponse> {
        // This is a direct pass-through to the repository.
        return cloudBackupRepository.renewCloudBackup(storageMonths, requestNo)
    }

    /**
     * This blocks the calling thread and throws IllegalStateException on a non-successful response
     * or a null body; restoreCloudBackup catches these.
     */
    private fun downloadBackupFile(
        downloadInfo: CloudBackupDownloadUrlResponse,
        targetFile: File,
        progressCallback: ((Float) -> Unit)? = null
    ) {
        val request = Request.Builder()
            .url(downloadInfo.downloadUrl)
            .get()
            .build()

        downloadClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw IllegalStateException("Cloud backup download failed: HTTP ${response.code} ${response.message}")
            }
            val body = response.body ?: throw IllegalStateException("Cloud backup download body is empty")
            // Fall back to the size reported by the server when the response has no length
            val totalBytes = body.contentLength().takeIf { it > 0 } ?: downloadInfo.backup.fileSizeBytes ?: -1L
            // The caller already created this directory; mkdirs does nothing when it exists.
            targetFile.parentFile?.mkdirs()

            body.byteStream().use { input ->
                FileOutputStream(targetFile).use { output ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    var bytesReadTotal = 0L
                    while (true) {
                        val bytesRead = input.read(buffer)
                        if (bytesRead == -1) break
                        output.write(buffer, 0, bytesRead)
                        bytesReadTotal += bytesRead
                        if (totalBytes > 0) {
                            // coerceIn keeps the value at 1 when more bytes arrive than the
                            // reported total.
                            progressCallback?.invoke((bytesReadTotal.toFloat() / totalBytes).coerceIn(0f, 1f))
                        }
                    }
                    output.flush()
                }
            }
            // The final 1 is reported even when no total was known.
            progressCallback?.invoke(1f)
        }
    }

    companion object {
        private const val TAG = "OfficialCloudBackupManager"
        private const val TEMP_DIR_NAME = "official_cloud_backup"
    }
}

/**
 * This copies message, code and exception into an error of another result type, so a repository
 * failure can be returned from a method with a different success type.
 */
private fun <T, R> NetworkResult.Error<T>.toNetworkError(): NetworkResult<R> {
    return NetworkResult.error(message, code, exception)
}

/**
 * This re-types an estimate failure as the prepared-upload error, keeping code, message and
 * exception.
 */
private fun NetworkResult.Error<CloudBackupUploadEstimateResponse>.toPrepareUploadError(): NetworkResult.Error<PreparedCloudBackupUpload> {
    return NetworkResult.Error(code = code, message = message, exception = exception)
}

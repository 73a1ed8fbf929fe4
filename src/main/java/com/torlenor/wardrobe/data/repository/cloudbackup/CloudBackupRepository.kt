/*
 * Wraps each cloud backup and cloud coin endpoint of the injected ApiService in a suspend function
 * that runs the call through ApiCallExecutor and returns its NetworkResult. The class keeps no
 * state between calls. Each method builds its request from its own arguments, turning nullable
 * strings into empty ones where a plain String is needed. Estimate calls and the calls that act on
 * them are separate methods, and the class itself enforces no order between them.
 */
package com.torlenor.wardrobe.data.repository.cloudbackup

import com.torlenor.wardrobe.data.network.ApiCallExecutor
import com.torlenor.wardrobe.data.network.ApiService
import com.torlenor.wardrobe.data.network.NetworkResult
import com.torlenor.wardrobe.data.network.models.ActionResponse
import com.torlenor.wardrobe.data.network.models.CloudBackupDownloadUrlResponse
import com.torlenor.wardrobe.data.network.models.CloudBackupRenewalResponse
import com.torlenor.wardrobe.data.network.models.CloudBackupRestoreEstimateResponse
import com.torlenor.wardrobe.data.network.models.CloudBackupStatusResponse
import com.torlenor.wardrobe.data.network.models.CloudBackupUploadCompleteResponse
import com.torlenor.wardrobe.data.network.models.CloudBackupUploadEstimateResponse
import com.torlenor.wardrobe.data.network.models.CloudBackupUploadSessionResponse
import com.torlenor.wardrobe.data.network.models.CloudCoinBalanceResponse
import com.torlenor.wardrobe.data.network.models.CloudCoinLedgerPageResponse
import com.torlenor.wardrobe.data.network.models.CompleteCloudBackupUploadSessionRequest
import com.torlenor.wardrobe.data.network.models.CreateCloudBackupDownloadUrlRequest
import com.torlenor.wardrobe.data.network.models.CreateCloudBackupUploadSessionRequest
import com.torlenor.wardrobe.data.network.models.EstimateCloudBackupRenewalRequest
import com.torlenor.wardrobe.data.network.models.EstimateCloudBackupUploadRequest
import com.torlenor.wardrobe.data.network.models.RenewCloudBackupRequest

import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

/**
 * Holds only its two injected collaborators and uses the ApiService bound under the "normal" name.
 * Because it has no mutable fields, one shared singleton can serve concurrent callers.
 */
@Singleton
class CloudBackupRepository @Inject constructor(
    @Named("normal") private val apiService: ApiService,
    private val apiCallExecutor: ApiCallExecutor
) {
    suspend fun getStatus(): NetworkResult<CloudBackupStatusResponse> =
        apiCallExecutor.execute { apiService.getCloudBackupStatus() }

    suspend fun getCloudCoinBalance(): NetworkResult<CloudCoinBalanceResponse> =
        apiCallExecutor.execute { apiService.getCloudCoinBalance() }

    /**
     * A null cursor is sent as an empty string, so the endpoint always receives a non-null value.
     * The limit is forwarded without any range check.
     */
    suspend fun getCloudCoinLedger(
        limit: Int,
        cursor: String? = null
    ): NetworkResult<CloudCoinLedgerPageResponse> =
        apiCallExecutor.execute { apiService.getCloudCoinLedger(limit, cursor.orEmpty()) }

    /**
     * storageMonths is renamed to the request's months field. Neither it nor fileSizeBytes is
     * validated here, so values such as 0 or negative numbers reach the server unchanged.
     */
    suspend fun estimateUpload(
        fileSizeBytes: Long,
        storageMonths: Int
    ): NetworkResult<CloudBackupUploadEstimateResponse> =
        apiCallExecutor.execute {
            apiService.estimateCloudBackupUpload(
                EstimateCloudBackupUploadRequest(
                    fileSizeBytes = fileSizeBytes,
                    months = storageMonths
                )
            )
        }

    /**
     * Takes the same size and months as estimateUpload, so an estimate and a session built from
     * identical arguments describe the same upload. A null fileName is sent as an empty string.
     */
    suspend fun createUploadSession(
        fileName: String?,
        fileSizeBytes: Long,
        storageMonths: Int
    ): NetworkResult<CloudBackupUploadSessionResponse> =
        apiCallExecutor.execute {
            apiService.createCloudBackupUploadSession(
                CreateCloudBackupUploadSessionRequest(
                    fileName = fileName.orEmpty(),
                    fileSizeBytes = fileSizeBytes,
                    months = storageMonths
                )
            )
        }

    /**
     * A null sessionNo becomes an empty string passed as the first argument. sha256, by contrast,
     * stays nullable inside the request body.
     */
    suspend fun completeUploadSession(
        sessionNo: String?,
        sha256: String? = null
    ): NetworkResult<CloudBackupUploadCompleteResponse> =
        apiCallExecutor.execute {
            apiService.completeCloudBackupUploadSession(
                sessionNo.orEmpty(),
                CompleteCloudBackupUploadSessionRequest(sha256 = sha256)
            )
        }

    /**
     * Uses the same null-to-empty conversion of sessionNo as completeUploadSession.
     */
    suspend fun cancelUploadSession(sessionNo: String?): NetworkResult<ActionResponse> =
        apiCallExecutor.execute { apiService.cancelCloudBackupUploadSession(sessionNo.orEmpty()) }

    /**
     * Takes no arguments, so the request carries nothing from the client beyond what ApiService
     * adds itself.
     */
    suspend fun estimateRestore(): NetworkResult<CloudBackupRestoreEstimateResponse> =
        apiCallExecutor.execute { apiService.estimateCloudBackupRestore() }

    /**
     * requestNo is converted from null to an empty string, while estimateToken stays nullable.
     * maxCloudCoins is forwarded as given.
     */
    suspend fun createDownloadUrl(
        requestNo: String?,
        maxCloudCoins: Int,
        estimateToken: String?
    ): NetworkResult<CloudBackupDownloadUrlResponse> =
        apiCallExecutor.execute {
            apiService.createCloudBackupDownloadUrl(
                CreateCloudBackupDownloadUrlRequest(
                    requestNo = requestNo.orEmpty(),
                    maxCloudCoins = maxCloudCoins,
                    estimateToken = estimateToken
                )
            )
        }

    /**
     * Returns the same response type as estimateUpload, so callers can handle upload and renewal
     * estimates with one code path.
     */
    suspend fun estimateRenewal(
        storageMonths: Int
    ): NetworkResult<CloudBackupUploadEstimateResponse> =
        apiCallExecutor.execute {
            apiService.estimateCloudBackupRenewal(
                EstimateCloudBackupRenewalRequest(months = storageMonths)
            )
        }

    /**
     * Only months and the request number are sent. As in createDownloadUrl, a null requestNo is
     * sent as an empty string.
     */
    suspend fun renewCloudBackup(
        storageMonths: Int,
        requestNo: String?
    ): NetworkResult<CloudBackupRenewalResponse> =
        apiCallExecutor.execute {
            apiService.renewCloudBackup(
                RenewCloudBackupRequest(
                    months = storageMonths,
                    requestNo = requestNo.orEmpty()
                )
            )
        }
}

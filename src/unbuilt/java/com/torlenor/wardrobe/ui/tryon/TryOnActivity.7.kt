package com.torlenor.wardrobe.ui.tryon

import android.content.Context
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.network.models.TryOnJobResponse
import com.torlenor.wardrobe.data.network.models.TryOnStatusResponse
import com.torlenor.wardrobe.data.repository.tryon.TryOnRepository
import com.torlenor.wardrobe.utils.Logger
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.io.FileOutputStream
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@AndroidEntryPoint
class TryOnActivity : Hilt_TryOnActivity() {

    companion object {

        const val EXTRA_PREFILLED_ITEM_ID: String = "try_on_prefilled_item_id"
        const val EXTRA_PREFILLED_SLOT: String = "try_on_prefilled_slot"

        fun createIntent(
            context: Context,
            itemId: Long,
            slot: PrefilledSlot
        ): Intent {
            return Intent(context, TryOnActivity::class.java).apply {
                putExtra(EXTRA_PREFILLED_ITEM_ID, itemId)
                putExtra(EXTRA_PREFILLED_SLOT, slot.name)
            }
        }
    }

    @Inject
    lateinit var tryOnRepository: TryOnRepository

    private var status: TryOnStatusResponse? = null

    private var resultHistoryRecord: TryOnHistoryRecord? = null

    private var resultImageFile: File? = null

    private var activeJobNo: String? = null

    private var activeTask: TryOnActiveTask? = null

    private var isDownloadingResult: Boolean = false

    private var pollingJob: Job? = null

    private fun createPersistedTask(
        ownerUserId: String,
        wardrobeId: Long,
        requestNo: String,
        modelName: String,
        tryOnMode: String,
        billingVersion: String,
        maxCloudCoins: Int,
        personImage: File,
        topImage: File?,
        bottomImage: File?,
        dressImage: File?,
        selection: TryOnHistorySelection
    ): TryOnActiveTask? {
        val targetDir = File(
            filesDir,
            "try_on/requests/${TryOnActiveTaskStore.ownerStorageKey(ownerUserId)}/$requestNo"
        )
        // mkdirs returns false when the directory already exists, so only a path that is still not
        // a directory counts as a failure.
        if (!targetDir.mkdirs() && !targetDir.isDirectory) {
            return null
        }
        return runCatching {
            fun copyInput(source: File?, name: String): String? {
                // Missing or empty optional inputs are stored as null; the person image is
                // required, so requireNotNull makes its absence fail the whole task.
                if (source == null || !source.isFile || source.length() <= 0L) {
                    return null
                }
                return source.copyTo(File(targetDir, "$name.jpg"), overwrite = true).absolutePath
            }

            val task = TryOnActiveTask(
                ownerUserId = ownerUserId,
                wardrobeId = wardrobeId,
                requestNo = requestNo,
                modelName = modelName,
                tryOnMode = tryOnMode,
                billingVersion = billingVersion,
                maxCloudCoins = maxCloudCoins,
                personImagePath = requireNotNull(copyInput(personImage, "person")),
                topImagePath = copyInput(topImage, "top"),
                bottomImagePath = copyInput(bottomImage, "bottom"),
                dressImagePath = copyInput(dressImage, "dress"),
                selection = selection
            )
            // A failed save throws, so the onFailure branch deletes the copied inputs and null is
            // returned instead of a task that cannot be recovered.
            check(activeTaskStore.save(task)) { "持久化 AI 试衣请求失败" }
            task
        }.onFailure { error ->
            targetDir.deleteRecursively()
            Logger.e("TryOnActivity", "准备 AI 试衣请求失败", error)
        }.getOrNull()
    }

    private fun pollJob(jobNo: String, isRecovery: Boolean = false) {
        if (jobNo.isBlank()) {
            return
        }
        val currentJob = pollingJob
        // Asking again for the job already being polled is ignored, so a repeated recovery or
        // submit does not restart the progress dialog.
        if (currentJob?.isActive == true && activeJobNo == jobNo) {
            return
        }
        rememberActiveJob(jobNo)
        // Any earlier poll for a different job is cancelled before the new one starts, so only one
        // poll writes to result and status at a time.
        pollingJob?.cancel()
        pollingJob = lifecycleScope.launch {
            var result: Result<TryOnJobResponse>? = null
            val jobStatus = withPollingDialog(
                text = R.string.try_on_progress_text,
                onCancel = {
                    activeJobNo = null
                    pollingJob = null
                    result = Result.failure(kotlinx.coroutines.CancellationException("AI 试衣轮询已取消"))
                }
            ) {
                tryOnRepository.pollJob(jobNo) { job ->
                    applyJobBilling(job)
                    getString(job.stageTextRes)
                }.also { result = it }
            }
            // A null status means the dialog was cancelled or the poll failed; result tells which,
            // and status is refreshed in both cases.
            if (jobStatus == null) {
                val error = result?.exceptionOrNull()
                // A failure is shown while recovering, or when the job is not in
                // submittingJobNoList; otherwise it stays silent here.
                if (isRecovery || jobNo !in submittingJobNoList) {
                    showError(error?.toUserMessage() ?: getString(R.string.common_request_failed))
                }
                refreshStatus()
            }
        }
    }

    private fun handleJob(job: TryOnJobResponse): Boolean {
        applyJobBilling(job)
        val resultImageUrl = job.resultImageUrl
        if (!resultImageUrl.isNullOrBlank()) {
            // The result URL can arrive on several poll updates; while a download runs, later ones
            // are reported as handled without starting another.
            if (isDownloadingResult) {
                return true
            }
            // Without an active task there is no owner or wardrobe to store the result under, so
            // the job is reported as not handled.
            val task = activeTask ?: return false
            isDownloadingResult = true
            lifecycleScope.launch {
                try {
                    val resultFile = downloadResultWithRetry(
                        jobNo = job.jobNo,
                        url = resultImageUrl,
                        ownerUserId = task.ownerUserId,
                        wardrobeId = task.wardrobeId
                    )
                    dismissProgress()
                    if (resultFile == null) {
                        markResultDownloadFailed(task)
                        showResultDownloadFailed()
                        showError(getString(R.string.try_on_result_download_failed))
                        return@launch
                    }
                    val historyRecord = try {
                        historyStore.addResult(
                            jobNo = job.jobNo,
                            sourceFile = resultFile,
                            ownerUserId = task.ownerUserId,
                            wardrobeId = task.wardrobeId,
                            selection = task.selection
                        )
                    } catch (error: Exception) {
                        Logger.e("TryOnActivity", "保存 AI 试衣历史失败", error)
                        null
                    }
                    if (historyRecord == null) {
                        showError(getString(R.string.try_on_result_save_failed))
                        return@launch
                    }
                    // The active job is cleared only after the history record is saved, so a
                    // failed save leaves the job for a later retry.
                    clearActiveJob()
                    // The user or current wardrobe may have changed during the download; the
                    // record is already saved under the task's owner, so the screen just closes
                    // instead of showing a result that does not belong to it.
                    val sameOwner = preferenceManager.userId == task.ownerUserId
                    val sameWardrobe = preferenceManager.getCurrentWardrobeId() == task.wardrobeId
                    if (sameOwner && sameWardrobe) {
                        resultHistoryRecord = historyRecord
                        resultImageFile = resultFile
                        showResult(resultFile)
                        refreshHistory()
                        refreshStatus()
                    } else {
                        finish()
                    }
                } finally {
                    isDownloadingResult = false
                    updateInputControls()
                    updateBilling()
                }
            }
            return true
        }
        // Any status containing FAIL or CANCEL, in any case, ends the job; other statuses without
        // a result return false so polling continues.
        if (job.status.contains("FAIL", ignoreCase = true) ||
            job.status.contains("CANCEL", ignoreCase = true)
        ) {
            clearActiveJob()
            dismissProgress()
            showError(job.errorMessage.orEmpty())
            refreshStatus()
            return true
        }
        return false
    }

    private fun copyModelAsset(fileName: String, outputFile: File): File {
        assets.open("try_on_models/$fileName").use { input ->
            FileOutputStream(outputFile).use { output ->
                input.copyTo(output)
            }
        }
        // An empty asset is treated as an error rather than sent on as a zero-byte model image.
        if (outputFile.length() <= 0L) {
            throw IllegalStateException("模特图片为空")
        }
        return outputFile
    }

    private suspend fun downloadResultWithRetry(
        jobNo: String,
        url: String,
        ownerUserId: String,
        wardrobeId: Long
    ): File? {
        // Only letters, digits, '-' and '_' are kept so the job number is safe as a file name.
        val safeJobNo = jobNo.filter { it.isLetterOrDigit() || it == '-' || it == '_' }.ifBlank { "result" }
        val resultDir = File(
            filesDir,
            "try_on/results/${TryOnActiveTaskStore.ownerStorageKey(ownerUserId)}/$wardrobeId"
        )
        resultDir.mkdirs()
        val tempFile = File(resultDir, "$safeJobNo.download")
        // Three attempts with a 1.5 s pause between them and none after the last, so a failing
        // download gives up after about 3 s of waiting plus the request times.
        repeat(3) attempt@{ attempt ->
            val temporaryFile = tryOnRepository.downloadResult(url, tempFile).getOrNull()
            if (temporaryFile != null) {
                // Files whose image type cannot be detected are deleted and count as a failed
                // attempt, so a bad body is retried like a network error.
                val extension = TryOnImageUtils.detectFileExtension(temporaryFile)
                if (extension == null) {
                    temporaryFile.delete()
                } else {
                    val resultFile = File(resultDir, "$safeJobNo.$extension")
                    // A rename can fail, for example across file systems or when the target
                    // already exists; copying with overwrite and then deleting the temporary file
                    // is the fallback.
                    val moved = temporaryFile.renameTo(resultFile) || runCatching {
                        temporaryFile.copyTo(resultFile, overwrite = true)
                        temporaryFile.delete()
                    }.isSuccess
                    if (moved && resultFile.isFile) {
                        return resultFile
                    }
                }
            }
            if (attempt < 2) {
                delay(1_500L)
            }
        }
        return null
    }

    private fun applyJobBilling(job: TryOnJobResponse) {
        // Billing is applied only once a status has been loaded; until then the job's free-trial
        // and coin counts are dropped.
        val currentStatus = status ?: return
        status = currentStatus.copy(
            freeTrial = currentStatus.freeTrial.copy(
                freeTrialRemaining = job.freeTrialRemaining
            ),
            coins = job.coins
        )
        updateBilling()
    }

}

package com.torlenor.wardrobe.ui.tryon

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.network.ApiException
import com.torlenor.wardrobe.data.network.NetworkResult
import com.torlenor.wardrobe.data.network.models.TryOnStatusResponse
import com.torlenor.wardrobe.data.repository.tryon.TryOnRepository
import com.torlenor.wardrobe.databinding.ActivityTryOnBinding
import com.torlenor.wardrobe.ui.auth.AuthActivity
import com.torlenor.wardrobe.ui.backup.CloudCoinPurchaseActivity
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.util.UUID
import javax.inject.Inject
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class TryOnActivity : Hilt_TryOnActivity() {

    @Inject
    lateinit var tryOnRepository: TryOnRepository

    private lateinit var binding: ActivityTryOnBinding
    private var status: TryOnStatusResponse? = null
    private var personImage: File? = null
    private var topImage: File? = null
    private var bottomImage: File? = null
    private var dressImage: File? = null
    private var selectedTryOnModelName: String = ""
    private var activeTask: TryOnActiveTask? = null
    private var isAwaitingLogin = false
    private var isCreatingJob = false
    private var imagePreparationCount = 0

    private val authLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            isAwaitingLogin = false
        }

    private fun cleanupOldStagingFiles() {
        // Files of the current selection are kept even when older than the cutoff.
        val retainedPaths = listOfNotNull(personImage, topImage, bottomImage, dressImage)
            .map { it.absolutePath }
            .toSet()
        lifecycleScope.launch(Dispatchers.IO) {
            // Staging files older than one day are deleted unless they are still selected.
            val cutoff = System.currentTimeMillis() - 86_400_000L
            File(cacheDir, "try_on/staging")
                .listFiles()
                .orEmpty()
                .filter {
                    it.isFile &&
                        it.absolutePath !in retainedPaths &&
                        it.lastModified() < cutoff
                }
                .forEach { it.delete() }
        }
    }

    private fun createTryOn() {
        // Creation is blocked while a job is being created or any input image is still being
        // prepared, so a half-written staging file is never submitted.
        if (isCreatingJob || imagePreparationCount > 0) return
        // A pending task is resumed instead of starting a new one: poll it if the server already
        // assigned a jobNo, otherwise resend its creation request.
        activeTask?.let { task ->
            task.jobNo?.let { pollJob(it) } ?: recoverActiveTask(task)
            return
        }
        val currentStatus = status ?: return
        val isDress = binding.segmentMode.selectedIndex == 1
        val hasGarment = if (isDress) dressImage != null else topImage != null || bottomImage != null
        if (personImage == null || selectedTryOnModelName.isBlank() || !hasGarment) {
            showError(getString(R.string.try_on_selection_required))
            return
        }
        val (price, byokActive) = currentBilling()
        // When the price is above zero and BYOK is not active, the user is sent to buy cloud coins
        // instead of creating a job.
        if (price > 0 && !byokActive) {
            startActivity(Intent(this, CloudCoinPurchaseActivity::class.java))
            return
        }

        val ownerUserId = preferenceManager.userId?.takeIf { it.isNotBlank() }
        if (ownerUserId == null) {
            // Prevents stacking several login screens on repeated taps; the launcher callback
            // clears the flag whatever the result.
            if (!isAwaitingLogin) {
                isAwaitingLogin = true
                authLauncher.launch(Intent(this, AuthActivity::class.java))
            }
            return
        }
        val currentWardrobeId = preferenceManager.currentWardrobeId
        if (currentWardrobeId <= 0L) return

        val historySelection = currentHistorySelection(isDress)
        // A fresh requestNo per attempt; resending a recovered task reuses its stored requestNo.
        val requestNo = UUID.randomUUID().toString()
        // Set before launching so a second tap cannot start a parallel job; the finally block
        // always resets it.
        isCreatingJob = true
        updateBilling()
        updateInputControls()

        lifecycleScope.launch {
            val processingMessage = getString(R.string.try_on_processing)
            showProgress(processingMessage)
            showResultPending()
            try {
                val task = withContext(Dispatchers.IO) {
                    createTryOnTask(
                        ownerUserId = ownerUserId,
                        wardrobeId = currentWardrobeId,
                        requestNo = requestNo,
                        isDress = isDress,
                        modeStatus = currentStatus,
                        maxCloudCoins = price,
                        historySelection = historySelection,
                    )
                }
                if (task == null) {
                    dismissProgress()
                    showError(getString(R.string.try_on_image_invalid))
                    return@launch
                }
                activateTask(task)
                adoptPersistedTaskInputs(task)
                submitTaskRequest(task)
            } finally {
                isCreatingJob = false
                updateBilling()
                updateInputControls()
            }
        }
    }

    private fun recoverActiveTask(task: TryOnActiveTask, isRecovery: Boolean = false) {
        // A task that already has a jobNo is polled, not recovered, so recovery only covers tasks
        // whose creation was never confirmed.
        if (isCreatingJob || task.jobNo != null) return
        isCreatingJob = true
        updateBilling()
        updateInputControls()
        lifecycleScope.launch {
            try {
                refreshStatus()
                // The task may have been cleared or replaced while refreshStatus suspended, or
                // another user may now own it; only the same requestNo and owner is resumed.
                val stillActive = activeTask
                    ?.takeIf { it.requestNo == task.requestNo && it.ownerUserId == task.ownerUserId }
                    ?: return@launch
                stillActive.jobNo?.let { pollJob(it) }
                    ?: submitTaskRequest(stillActive)
            } catch (exception: Exception) {
                // Coroutine cancellation must propagate, so it is rethrown instead of being shown
                // as a try-on error.
                if (exception is CancellationException) throw exception
                dismissProgress()
                // During recovery the failure is not shown as an error; the progress UI is still
                // dismissed.
                if (!isRecovery) {
                generalTryOnErrorResourceId(null, null)?.let { showError(getString(it)) }
                }
            } finally {
                isCreatingJob = false
                updateBilling()
                updateInputControls()
            }
        }
    }

    private suspend fun submitTaskRequest(task: TryOnActiveTask) {
        val personFile = File(task.personImagePath)
        val topFile = task.topImagePath?.let(::File)
        val bottomFile = task.bottomImagePath?.let(::File)
        val dressFile = task.dressImagePath?.let(::File)
        // A persisted task can be resent only if its staged files still exist on disk, since the
        // cache may have been cleared between sessions.
        val createInputsReady = task.canRetryCreation &&
            personFile.isFile &&
            when (task.tryOnMode) {
                "DRESS" -> dressFile?.isFile == true
                "SEPARATE" -> topFile?.isFile == true || bottomFile?.isFile == true
                else -> true
            }
        if (!createInputsReady) {
            clearActiveJob()
            dismissProgress()
            showError(getString(R.string.try_on_image_invalid))
            return
        }
        when (val result = tryOnRepository.createJob(
            requestNo = task.requestNo,
            modelName = task.modelName,
            mode = task.tryOnMode,
            clientBillingVersion = task.billingVersion,
            maxCloudCoins = task.maxCloudCoins,
            personImage = personFile,
            topImage = topFile,
            bottomImage = bottomFile,
            dressImage = dressFile,
        )) {
            is NetworkResult.Success -> {
                rememberActiveJob(result.data.jobNo, task)
                // The job is remembered even if the user changed while the request was in flight,
                // but polling only runs for the owner who started it.
                if (preferenceManager.userId != task.ownerUserId) {
                    dismissProgress()
                    return
                }
                pollJob(result.data.jobNo)
            }
            is NetworkResult.Error -> {
                dismissProgress()
                showError(result.message)
                val apiError = result.exception as? ApiException
                // Only errors classed as final drop the pending task; otherwise it stays so the
                // same requestNo can be retried.
                if (shouldDiscardTryOnPendingRequest(result.code, apiError?.errorCode)) {
                    clearActiveJob()
                    refreshStatus()
                }
            }
            is NetworkResult.Loading -> Unit
        }
    }
}

/*
 * Resumes a try-on task by looking up its job through the request number. It then handles or polls
 * the job, resubmits the task, or shows an error. Progress UI is shown before the lookup, and the
 * finally block resets isCreatingJob and refreshes billing and input controls on every exit,
 * including exceptions.
 */
package com.torlenor.wardrobe.ui.tryon

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.network.ApiException
import com.torlenor.wardrobe.data.network.NetworkResult

private suspend fun TryOnActivity.recoverActiveTaskFlow(
    isRecovery: Boolean,
    task: TryOnActiveTask
) {
    val progressMessage = if (isRecovery) R.string.try_on_recovering_result else R.string.try_on_processing
    val timeoutMessage = getString(progressMessage)
    showProgress(timeoutMessage)
    showResultPending(progressMessage)
    try {
        when (val result = tryOnRepository.getJobByRequestNo(task.requestNo)) {
            is NetworkResult.Success -> {
                val job = result.data
                rememberActiveJob(job.jobNo, task)
                // Only the task's owner continues with the job; for another user the progress is
                // just dismissed.
                if (preferenceManager.userId == task.ownerUserId) {
                    // When handleJob returns false, the job is polled with the same recovery flag.
                    if (!handleJob(job)) {
                        pollJob(
                            job.jobNo,
                            isRecovery = isRecovery
                        )
                    }
                } else {
                    dismissProgress()
                }
            }

            is NetworkResult.Error -> {
                val apiError = result.exception as? ApiException
                when {
                    // True only for HTTP 404 with TRY_ON_JOB_NOT_FOUND; any other error dismisses
                    // progress and shows the message.
                    shouldSubmitTryOnAfterRequestLookup(
                        result.code,
                        apiError?.errorCode
                    ) -> submitTaskRequest(task)

                    else -> {
                        dismissProgress()
                        showError(result.message)
                    }
                }
            }

            is NetworkResult.Loading -> Unit
        }
    } finally {
        isCreatingJob = false
        updateBilling()
        updateInputControls()
    }
}

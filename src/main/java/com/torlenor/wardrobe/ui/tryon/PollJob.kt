/*
 * Polls one try-on job through tryOnRepository until handleJob reports it done, a 404 or 401/403
 * error stops it, or the attempts run out; the progress dialog is dismissed on every exit except
 * the handleJob one.
 */
package com.torlenor.wardrobe.ui.tryon

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.network.NetworkResult
import kotlinx.coroutines.delay

/**
 * 轮询试衣任务结果，超过次数上限后关闭进度提示。
 */
internal suspend fun TryOnActivity.pollJob(isRecovery: Boolean, jobNo: String) {
    val messageRes = if (isRecovery) R.string.try_on_recovering_result else R.string.try_on_processing
    showProgress(getString(messageRes))
    showResultPending(messageRes)
    // At most 60 polls with 3 seconds between them, so about three minutes.
    repeat(60) {
        val result = tryOnRepository.getJob(jobNo)
        if (result is NetworkResult.Success && handleJob(result.data)) return
        // A 404 clears the stored active job and refreshes status instead of retrying.
        if (result is NetworkResult.Error && result.code == 404) {
            clearActiveJob()
            dismissProgress()
            refreshStatus()
            return
        }
        (result as? NetworkResult.Error)?.let {
            // Any other error code falls through to the delay and is retried.
            if (it.code in setOf(401, 403)) {
                dismissProgress()
                showError(it.message)
                return
            }
        }
        delay(3000L)
    }
    dismissProgress()
}

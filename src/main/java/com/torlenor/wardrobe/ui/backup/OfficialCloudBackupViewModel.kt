/*
 * Drives the official cloud backup screen. Each public action launches a coroutine in
 * viewModelScope that sets a busy flag in the single OfficialCloudBackupUiState flow, calls the
 * backup repository, the backup manager or the payment repository, then clears the flag and
 * reports the outcome as a one-shot event. Upload, restore and renewal run in two steps: a prepare
 * call fetches a cost estimate and keeps a pending item, and a later confirm or cancel call
 * consumes or drops it. The pending upload lives in pendingUpload, while restore and renewal data
 * live in pendingRequestStore. Successful uploads, restores, renewals and credited coin orders
 * call refresh, so status and balance are reloaded.
 */
package com.torlenor.wardrobe.ui.backup

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.cloudbackup.OfficialCloudBackupManager
import com.torlenor.wardrobe.data.cloudbackup.PreparedCloudBackupUpload
import com.torlenor.wardrobe.data.network.NetworkResult
import com.torlenor.wardrobe.data.network.models.CloudBackupUploadEstimateResponse
import com.torlenor.wardrobe.data.network.models.CloudCoinPaymentOrderResponse
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.data.repository.cloudbackup.CloudBackupRepository
import com.torlenor.wardrobe.data.repository.payment.PaymentRepository
import com.torlenor.wardrobe.localization.currentAppLocale
import com.torlenor.wardrobe.localization.localizedContext
import com.torlenor.wardrobe.localization.localizedString
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

private const val ORDER_STATUS_PAID = "PAID"

private const val ORDER_STATUS_CLOSED = "CLOSED"

private const val ORDER_STATUS_FAILED = "FAILED"

/**
 * 官方云备份 ViewModel。
 *
 * 维护“先本地打包、再确认计费、最后正式上传”的页面级状态，
 * 并把恢复/续费的待确认数据收口到一处，避免页面直接操作仓储或打包器。
 */
@HiltViewModel
class OfficialCloudBackupViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val cloudBackupRepository: CloudBackupRepository,
    private val officialCloudBackupManager: OfficialCloudBackupManager,
    private val paymentRepository: PaymentRepository,
    private val preferenceManager: PreferenceManager
) : ViewModel() {

    // 页面状态
    private val _uiState = MutableStateFlow(OfficialCloudBackupUiState())
    /**
     * Read-only view of the state. Every update in this class replaces the whole value through
     * copy, so observers receive a new snapshot each time.
     */
    val uiState: StateFlow<OfficialCloudBackupUiState> = _uiState.asStateFlow()

    // 一次性页面事件
    private val _event = MutableSharedFlow<OfficialCloudBackupUiEvent>(extraBufferCapacity = 64)
    /**
     * Events have no replay, so a collector that subscribes later never sees earlier events. The
     * 64-slot buffer lets sendEvent use tryEmit from code that can't suspend.
     */
    val event: SharedFlow<OfficialCloudBackupUiEvent> = _event.asSharedFlow()

    // 上传会先落本地临时文件，只有确认后才允许正式提交。
    private var pendingUpload: PreparedCloudBackupUpload? = null

    // 把恢复和续费的待确认快照收口到一个 helper，避免状态散落
    private val pendingRequestStore = CloudBackupPendingRequestStore()

    /**
     * Seeds the pending coin order number from preferences before the first refresh, so the screen
     * can show it before onPageResumed runs.
     */
    init {
        // 带上本地记录的待确认订单号，再刷新一次状态
        _uiState.value = _uiState.value.copy(
            pendingCloudCoinOrderNo = preferenceManager.pendingCloudCoinWeChatOrderNo
        )
        // Runs with showErrors left true, so a failing first status load is shown to the user.
        refresh()
    }

    /**
     * 拉取官方云备份状态和云点余额。
     */
    fun refresh(showErrors: Boolean = true) {
        // When logged out, any pending restore and renewal is dropped and server data is cleared
        // synchronously. No request is launched, and isLoading ends false.
        if (!preferenceManager.isLoggedIn) {
            pendingRequestStore.clearRestore()
            pendingRequestStore.clearRenewal()
            _uiState.value = _uiState.value.copy(status = null, cloudCoinBalance = null, isLoading = false)
            return
        }
        // The status and balance calls run one after the other in the same coroutine, and
        // isLoading stays true across both.
        viewModelScope.launch {
            // 依次拉取备份状态和云点余额。
            _uiState.value = _uiState.value.copy(isLoading = true)
            // On success, both the status and the balance embedded in it are stored. On error, the
            // old status is kept, and showErrors=false suppresses the message.
            when (val result = cloudBackupRepository.getStatus()) {
                is NetworkResult.Success -> _uiState.value = _uiState.value.copy(
                    status = result.data,
                    cloudCoinBalance = result.data.coins.balanceCoins
                )
                is NetworkResult.Error -> if (showErrors) {
                    sendEvent(OfficialCloudBackupUiEvent.ShowError(result.message))
                }
                is NetworkResult.Loading -> Unit
            }
            // A successful separate balance call overwrites the balance copied from status.coins.
            // A failure is ignored, so the status-derived or older balance stays.
            when (val balanceResult = cloudBackupRepository.getCloudCoinBalance()) {
                is NetworkResult.Success -> _uiState.value = _uiState.value.copy(
                    cloudCoinBalance = balanceResult.data.balanceCoins
                )
                is NetworkResult.Error -> Unit
                is NetworkResult.Loading -> Unit
            }
            // Reached whatever the two results are, so isLoading is cleared once both calls
            // return.
            _uiState.value = _uiState.value.copy(isLoading = false)
        }
    }

    /**
     * 第一阶段：打包本地 zip 并读取计费预估，但还不正式扣费。
     */
    fun prepareUpload(storageMonths: Int) {
        // Only one prepared upload is kept. Any earlier one is handed to cancelPreparedUpload and
        // forgotten before the new one is packed.
        viewModelScope.launch {
            // 同一页同时只保留一个待确认上传，旧的临时文件先清掉。
            officialCloudBackupManager.cancelPreparedUpload(pendingUpload)
            pendingUpload = null
            _uiState.value = _uiState.value.copy(isPreparingUpload = true, progress = 0f)

            // The manager reports packing progress through this callback, and each value is
            // written straight into state.progress.
            when (val result = officialCloudBackupManager.prepareUpload(storageMonths, { progress ->
                _uiState.value = _uiState.value.copy(progress = progress)
            })) {
                is NetworkResult.Success -> {
                    val upload = result.data
                    // When the estimate says the balance can't cover the cost, the freshly packed
                    // upload is cancelled at once and never stored. For example, totalCoins 30
                    // with balanceCoins 12 produces the insufficient-balance message with 30 and
                    // 12.
                    if (!upload.estimate.enoughBalance) {
                        officialCloudBackupManager.cancelPreparedUpload(upload)
                        sendEvent(
                            OfficialCloudBackupUiEvent.ShowError(
                                localizedString(
                                    context,
                                    R.string.cloud_coin_balance_insufficient,
                                    upload.estimate.totalCoins,
                                    upload.estimate.balanceCoins
                                )
                            )
                        )
                    } else {
                        // Stored only when affordable. The estimate event sent next is what leads
                        // the user to confirmPendingUpload or cancelPendingUpload.
                        pendingUpload = upload
                        sendEvent(OfficialCloudBackupUiEvent.ShowUploadEstimate(buildUploadEstimateMessage(upload)))
                    }
                }
                is NetworkResult.Error -> sendEvent(OfficialCloudBackupUiEvent.ShowError(result.message))
                is NetworkResult.Loading -> Unit
            }
            // Progress resets to 0 on every outcome, so the bar doesn't keep the last packing
            // value.
            _uiState.value = _uiState.value.copy(isPreparingUpload = false, progress = 0f)
        }
    }

    /**
     * 第二阶段：用户确认费用后，正式提交本地已经打好的上传包。
     */
    fun confirmPendingUpload() {
        // Without a stored package, the user gets the expired message and nothing is uploaded.
        // That happens when the upload was never prepared, was cancelled, was unaffordable or was
        // already consumed.
        val upload = pendingUpload ?: run {
            viewModelScope.launch {
                sendEvent(OfficialCloudBackupUiEvent.ShowError(localizedString(context, R.string.cloud_prepared_backup_expired)))
            }
            return
        }

        viewModelScope.launch {
            // The package is taken out of pendingUpload before uploading. A repeated confirm
            // therefore finds nothing, and a failed upload needs a new prepareUpload before it can
            // be tried again.
            pendingUpload = null
            _uiState.value = _uiState.value.copy(isUploading = true, progress = 0f)
            when (val result = officialCloudBackupManager.uploadPreparedBackup(upload, { progress ->
                _uiState.value = _uiState.value.copy(progress = progress)
            })) {
                is NetworkResult.Success -> {
                    sendEvent(OfficialCloudBackupUiEvent.ShowSuccess(localizedString(context, R.string.cloud_upload_complete)))
                    // Reloads status and balance so the new backup and the coins spent appear.
                    refresh()
                }
                is NetworkResult.Error -> sendEvent(OfficialCloudBackupUiEvent.ShowError(result.message))
                is NetworkResult.Loading -> Unit
            }
            _uiState.value = _uiState.value.copy(isUploading = false, progress = 0f)
        }
    }

    /**
     * 取消未确认的本地上传包。
     */
    fun cancelPendingUpload() {
        // Synchronous cleanup for when the user declines the estimate. pendingUpload may already
        // be null here, and it is passed to the manager as is.
        officialCloudBackupManager.cancelPreparedUpload(pendingUpload)
        pendingUpload = null
    }

    /**
     * 发起恢复前先读取成本预估，不立即下载整个包。
     */
    fun prepareRestore() {
        // A stored restore estimate is reused without a network call, and the dialog text is
        // rebuilt from it. This continues until confirm, cancel or a logged-out reset clears it.
        val pending = pendingRequestStore.restore
        if (pending != null) {
            // 如果上一轮恢复预估还在，直接复用弹窗，不重复建单。
            sendEvent(
                OfficialCloudBackupUiEvent.ShowRestoreEstimate(
                    CloudBackupPresentation.buildRestoreEstimateMessage(context, pending.estimate)
                )
            )
            return
        }

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isEstimatingRestore = true)
            when (val result = cloudBackupRepository.estimateRestore()) {
                is NetworkResult.Success -> {
                    // An unaffordable restore clears any stored snapshot, so a later
                    // prepareRestore asks the server again. The message compares cloudCoinsToUse
                    // with balanceCoins.
                    if (!result.data.enoughBalance) {
                        pendingRequestStore.clearRestore()
                        sendEvent(
                            OfficialCloudBackupUiEvent.ShowError(
                                localizedString(
                                    context,
                                    R.string.cloud_coin_balance_insufficient,
                                    result.data.cloudCoinsToUse,
                                    result.data.balanceCoins
                                )
                            )
                        )
                    } else {
                        // The snapshot kept here later supplies requestNo and the estimate to
                        // confirmPendingRestore.
                        pendingRequestStore.replaceRestoreEstimate(result.data)
                        sendEvent(
                            OfficialCloudBackupUiEvent.ShowRestoreEstimate(
                                CloudBackupPresentation.buildRestoreEstimateMessage(context, result.data)
                            )
                        )
                    }
                }
                is NetworkResult.Error -> sendEvent(OfficialCloudBackupUiEvent.ShowError(result.message))
                is NetworkResult.Loading -> Unit
            }
            _uiState.value = _uiState.value.copy(isEstimatingRestore = false)
        }
    }

    /**
     * 第二阶段：提交恢复并把整包备份流下载回本地。
     */
    fun confirmPendingRestore() {
        // The error event is sent directly, without a coroutine, when no estimate was prepared or
        // the estimate was cleared.
        val restore = pendingRequestStore.restore ?: run {
            sendEvent(OfficialCloudBackupUiEvent.ShowError(localizedString(context, R.string.cloud_restore_estimate_expired)))
            return
        }

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isRestoring = true, progress = 0f)
            // Set only for errors the helper judges final. It controls both clearing the snapshot
            // and the quiet refresh after the busy flag drops.
            var shouldDiscardPendingRestore = false
            when (val result = officialCloudBackupManager.restoreCloudBackup(
                requestNo = restore.requestNo,
                estimate = restore.estimate,
                progressCallback = { progress ->
                    _uiState.value = _uiState.value.copy(progress = progress)
                }
            )) {
                is NetworkResult.Success -> {
                    // 恢复成功后要求用户重启 App。
                    pendingRequestStore.clearRestore()
                    sendEvent(
                        OfficialCloudBackupUiEvent.ShowSuccess(
                            localizedString(context, R.string.cloud_restore_complete_restart),
                            requiresAppRestart = true,
                        )
                    )
                    refresh()
                }
                is NetworkResult.Error -> {
                    // 失败文案尽量用本地化文本直接展示给用户
                    shouldDiscardPendingRestore = shouldDiscardPendingCloudBackupRestore(result.message)
                    if (shouldDiscardPendingRestore) {
                        pendingRequestStore.clearRestore()
                    }
                    // The raw server message is swapped for a localized text when a known phrase
                    // matches.
                    sendEvent(OfficialCloudBackupUiEvent.ShowError(localizeRestoreError(result.message)))
                }
                is NetworkResult.Loading -> Unit
            }
            // The busy flag and progress reset on every outcome. A discarded restore then triggers
            // a refresh with errors suppressed, so the status matches the server.
            _uiState.value = _uiState.value.copy(isRestoring = false, progress = 0f)
            if (shouldDiscardPendingRestore) {
                refresh(showErrors = false)
            }
        }
    }

    /**
     * Drops the stored restore estimate, so the next prepareRestore fetches a fresh one.
     */
    fun cancelPendingRestore() {
        pendingRequestStore.clearRestore()
    }

    fun renewCloudBackup(storageMonths: Int) {
        // 续费失败时用同一个 requestNo 重试，避免重复扣费
        val requestNo = pendingRequestStore.renewalRequestNo(storageMonths)
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isRenewing = true)
            when (val result = officialCloudBackupManager.renewCloudBackup(storageMonths, requestNo)) {
                is NetworkResult.Success -> {
                    pendingRequestStore.clearRenewal()
                    // The success text includes the formatted new expiry only when the server
                    // returns a non-blank expiresAt. Otherwise the generic completion text is
                    // used.
                    val expiresAt = result.data.backup.expiresAt
                    val successMessage = if (!expiresAt.isNullOrBlank()) {
                        localizedString(
                            context,
                            R.string.cloud_renewal_complete_until,
                            CloudBackupDateTimeFormatter.format(expiresAt)
                        )
                    } else {
                        localizedString(context, R.string.cloud_renewal_complete)
                    }
                    sendEvent(
                        OfficialCloudBackupUiEvent.ShowSuccess(successMessage)
                    )
                    refresh()
                }
                is NetworkResult.Error -> {
                    // Only the server message saying the renewal request number is already used
                    // for another month clears the stored renewal; it is matched by substring.
                    // Other errors keep it for a retry.
                    if (result.message.contains("续费请求号已被其他月份使用")) {
                        pendingRequestStore.clearRenewal()
                    }
                    // Renewal errors are shown raw, without the mapping applied to restore errors.
                    sendEvent(OfficialCloudBackupUiEvent.ShowError(result.message))
                }
                is NetworkResult.Loading -> Unit
            }
            _uiState.value = _uiState.value.copy(isRenewing = false)
        }
    }

    /**
     * 页面重新回到前台时检查待确认的云点购买订单。
     */
    fun onPageResumed() {
        // Applies the same logged-out reset as refresh and also clears the verification flag. The
        // order number stored in preferences is left untouched.
        if (!preferenceManager.isLoggedIn) {
            pendingRequestStore.clearRestore()
            pendingRequestStore.clearRenewal()
            _uiState.value = _uiState.value.copy(
                status = null,
                cloudCoinBalance = null,
                isLoading = false,
                isVerifyingCloudCoinOrder = false
            )
            return
        }

        // Re-read on each resume because preferences may have changed while the page was away. The
        // state is updated only when the value differs.
        val pendingOrderNo = preferenceManager.pendingCloudCoinWeChatOrderNo
        if (_uiState.value.pendingCloudCoinOrderNo != pendingOrderNo) {
            _uiState.value = _uiState.value.copy(pendingCloudCoinOrderNo = pendingOrderNo)
        }
        if (pendingOrderNo.isNullOrBlank()) {
            return
        }
        // The check is skipped while any busy flag is set, including a verification still running,
        // so two order queries never overlap. The next resume tries again.
        if (_uiState.value.isAnyOperationInProgress) {
            return
        }

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isVerifyingCloudCoinOrder = true)
            // An error keeps the order number stored, so the query repeats on a later resume.
            when (val result = paymentRepository.queryWechatCloudCoinOrder(pendingOrderNo)) {
                is NetworkResult.Success -> handlePendingCloudCoinOrderSuccess(result.data)
                is NetworkResult.Error -> Unit
                is NetworkResult.Loading -> Unit
            }
            _uiState.value = _uiState.value.copy(isVerifyingCloudCoinOrder = false)
        }
    }

    /**
     * The estimate step reuses isRenewing as its busy flag, so isAnyOperationInProgress also
     * covers this step.
     */
    fun prepareRenewal(storageMonths: Int) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isRenewing = true)
            when (val result = cloudBackupRepository.estimateRenewal(storageMonths)) {
                is NetworkResult.Success -> {
                    if (!result.data.enoughBalance) {
                        sendEvent(
                            OfficialCloudBackupUiEvent.ShowError(
                                localizedString(
                                    context,
                                    R.string.cloud_coin_balance_insufficient,
                                    result.data.totalCoins,
                                    result.data.balanceCoins
                                )
                            )
                        )
                    } else {
                        // The returned number isn't used here. The call is made only for its
                        // effect on the store for these months, before the estimate dialog is
                        // shown.
                        pendingRequestStore.renewalRequestNo(storageMonths)
                        sendEvent(
                            OfficialCloudBackupUiEvent.ShowRenewEstimate(
                                storageMonths = storageMonths,
                                message = buildRenewalEstimateMessage(
                                    result.data,
                                    context.localizedContext().resources.getQuantityString(
                                        R.plurals.cloud_month_count,
                                        result.data.months,
                                        result.data.months
                                    )
                                )
                            )
                        )
                    }
                }
                is NetworkResult.Error -> sendEvent(OfficialCloudBackupUiEvent.ShowError(result.message))
                is NetworkResult.Loading -> Unit
            }
            _uiState.value = _uiState.value.copy(isRenewing = false)
        }
    }

    fun cancelPendingRenewal() {
        pendingRequestStore.clearRenewal()
    }

    /**
     * Covers the case where neither confirm nor cancel ran before the ViewModel is destroyed. The
     * base onCleared runs after this cleanup.
     */
    override fun onCleared() {
        // ViewModel 销毁时兜底清理未完成的本地上传包。
        officialCloudBackupManager.cancelPreparedUpload(pendingUpload)
        pendingUpload = null
        super.onCleared()
    }

    /**
     * Builds the upload estimate text from the file size (via formatBytes), the month count as a
     * plural string, and the cost against the balance.
     */
    private fun buildUploadEstimateMessage(upload: PreparedCloudBackupUpload): String {
        val estimate = upload.estimate
        val sizeText = formatBytes(estimate.fileSizeBytes)
        val totalMonths = context.localizedContext().resources.getQuantityString(
            R.plurals.cloud_month_count,
            estimate.months,
            estimate.months
        )
        val bonusExpiry = CloudBackupDateTimeFormatter.format(estimate.bonusRestorePointsExpiresAt)
        // The bonus variant is chosen only when there are bonus restore points and their expiry
        // formats to non-blank text. Otherwise the plain text omits both.
        return if (estimate.bonusRestorePoints > 0 && !bonusExpiry.isNullOrBlank()) {
            localizedString(
                context,
                R.string.cloud_upload_estimate_with_bonus,
                sizeText,
                totalMonths,
                estimate.totalCoins,
                estimate.balanceCoins,
                estimate.bonusRestorePoints,
                bonusExpiry
            )
        } else {
            localizedString(
                context,
                R.string.cloud_upload_estimate,
                sizeText,
                totalMonths,
                estimate.totalCoins,
                estimate.balanceCoins
            )
        }
    }

    private fun buildRenewalEstimateMessage(
        estimate: CloudBackupUploadEstimateResponse,
        monthsText: String
    ): String {
        val expiry = CloudBackupDateTimeFormatter.format(estimate.expiresAtAfterPayment)
        val bonusExpiry = CloudBackupDateTimeFormatter.format(estimate.bonusRestorePointsExpiresAt)
        // Branches are tried in order. The bonus text needs points, expiry and bonus expiry; next
        // comes the expiry-only text; otherwise the text shows only months, cost and balance. For
        // example, 5 bonus points with a blank bonus expiry fall through to the expiry-only text.
        return when {
            estimate.bonusRestorePoints > 0 && !expiry.isNullOrBlank() && !bonusExpiry.isNullOrBlank() -> localizedString(
                context,
                R.string.cloud_renewal_estimate_with_bonus,
                monthsText,
                estimate.totalCoins,
                estimate.balanceCoins,
                expiry,
                estimate.bonusRestorePoints,
                bonusExpiry
            )
            !expiry.isNullOrBlank() -> localizedString(
                context,
                R.string.cloud_renewal_estimate_with_expiry,
                monthsText,
                estimate.totalCoins,
                estimate.balanceCoins,
                expiry
            )
            else -> localizedString(
                context,
                R.string.cloud_renewal_estimate,
                monthsText,
                estimate.totalCoins,
                estimate.balanceCoins
            )
        }
    }

    /**
     * Maps server error messages to localized texts by substring. The first matching branch wins,
     * and unknown messages are returned unchanged.
     */
    private fun localizeRestoreError(message: String): String {
        return when {
            // Expired or reused restore request numbers share one text. The next branch groups
            // changes in the restore price or in the dedicated point balance.
            message.contains("恢复请求已过期") || message.contains("恢复请求号已用于其他备份") -> {
                localizedString(context, R.string.cloud_restore_request_expired)
            }
            message.contains("恢复费用已变化") || message.contains("恢复专用点数余额已变化") -> {
                localizedString(context, R.string.cloud_restore_price_changed)
            }
            message.contains("云点余额不足") -> {
                localizedString(context, R.string.cloud_restore_balance_changed)
            }
            message.contains("当前没有云端备份") -> {
                localizedString(context, R.string.cloud_restore_block_no_backup)
            }
            message.contains("云端备份已清理") -> {
                localizedString(context, R.string.cloud_restore_block_backup_cleaned)
            }
            message.contains("云端备份已超过免费保存期") -> {
                localizedString(context, R.string.cloud_restore_block_grace_expired)
            }
            message.contains("宽限期免费恢复次数已用完") -> {
                localizedString(context, R.string.cloud_restore_block_grace_used)
            }
            message.contains("本月免费恢复次数已用完") -> {
                localizedString(context, R.string.cloud_restore_block_limit_reached)
            }
            else -> message
        }
    }

    /**
     * PAID counts only once the coins are credited. An order that is PAID but not yet credited, or
     * has any other unlisted status, stays stored for the next resume check.
     */
    private fun handlePendingCloudCoinOrderSuccess(response: CloudCoinPaymentOrderResponse) {
        when {
            response.orderStatus == "PAID" && response.credited -> {
                updatePendingCloudCoinOrderNo(null)
                refresh()
                sendEvent(
                    OfficialCloudBackupUiEvent.ShowSuccess(
                        localizedString(
                            context,
                            R.string.cloud_coin_purchase_credited,
                            response.coinAmount
                        )
                    )
                )
            }
            // Closed and failed orders are simply forgotten, with no event and no refresh.
            response.orderStatus == "CLOSED" -> updatePendingCloudCoinOrderNo(null)
            response.orderStatus == "FAILED" -> updatePendingCloudCoinOrderNo(null)
            else -> Unit
        }
    }

    /**
     * Writes preferences and state together, so the comparison in onPageResumed sees them in step.
     */
    private fun updatePendingCloudCoinOrderNo(orderNo: String?) {
        preferenceManager.pendingCloudCoinWeChatOrderNo = orderNo
        _uiState.value = _uiState.value.copy(pendingCloudCoinOrderNo = orderNo)
    }

    /**
     * Uses binary units. For example, 1,572,864 bytes shows as 1.5 MB and 2,147,483,648 bytes as
     * 2.00 GB with a dot decimal locale. Sizes under 1 MB show in plain bytes (1536 gives 1536 B),
     * and negative input gives 0 B.
     */
    private fun formatBytes(bytes: Long): String {
        val mb = bytes.toDouble() / 1024.0 / 1024.0
        return when {
            mb >= 1024.0 -> String.format(currentAppLocale(context), "%.2f GB", mb / 1024.0)
            mb >= 1.0 -> String.format(currentAppLocale(context), "%.1f MB", mb)
            else -> "${bytes.coerceAtLeast(0L)} B"
        }
    }

    /**
     * tryEmit never suspends. With no collector the event is dropped, and once 64 events are
     * waiting unread, further events are dropped too.
     */
    private fun sendEvent(event: OfficialCloudBackupUiEvent) {
        _event.tryEmit(event)
    }
}

/*
 * Renders the official cloud backup screen and starts its upload, restore, renewal and cloud coin
 * purchase flows. Clicks pass login, membership and snapshot checks, then call the view model's
 * prepare or refresh methods. The view model reports back through two flows. uiState is redrawn by
 * updateUiState, which also keeps at most one loading popup open. event opens confirm, success and
 * error dialogs whose buttons call back into the view model. Returning from sign-in or purchase
 * with RESULT_OK, and every onResume, asks the view model to reload.
 */
package com.torlenor.wardrobe.ui.backup

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.network.models.CloudBackupStatusResponse
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.data.repository.membership.MemberFeatureAccessGate
import com.torlenor.wardrobe.data.repository.membership.MemberFeatureAccessResult
import com.torlenor.wardrobe.databinding.ActivityOfficialCloudBackupBinding
import com.torlenor.wardrobe.localization.currentAppLocale
import com.torlenor.wardrobe.ui.auth.AuthActivity
import com.torlenor.wardrobe.ui.member.MemberActivity
import com.torlenor.wardrobe.utils.DistributionChannel
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint(AppCompatActivity::class)
class OfficialCloudBackupActivity : Hilt_OfficialCloudBackupActivity() {

    /**
     * Assigned in onCreate only after the distribution check passes; every method that reads it
     * runs after that point.
     */
    private lateinit var binding: ActivityOfficialCloudBackupBinding

    private val viewModel: OfficialCloudBackupViewModel by viewModels()

    @Inject
    lateinit var preferenceManager: PreferenceManager

    @Inject
    lateinit var memberFeatureAccessGate: MemberFeatureAccessGate

    /**
     * Holds the one loading popup that is currently open. progressTitle records its text so
     * showProgressPopup can reuse it. dismissProgressPopup always clears both fields together.
     */
    private var progressPopup: BasePopupView? = null
    private var progressTitle: String? = null

    /**
     * Shared by the status card and the coin purchase click. Only a RESULT_OK return triggers a
     * refresh; a cancelled sign-in leaves the state as it was.
     */
    private val authLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            viewModel.refresh()
        }
    }

    /**
     * A purchase that ends with RESULT_OK triggers a refresh so the balance and status are fetched
     * again; any other result is ignored.
     */
    private val cloudCoinPurchaseLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            viewModel.refresh()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Google Play builds close at once. Returning before inflate means no layout, listeners or
        // observers are ever set up for them.
        if (DistributionChannel.isGooglePlay) {
            finish()
            return
        }
        binding = ActivityOfficialCloudBackupBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        setupClicks()
        applyDistributionPolicy()
        // Observers start last, so the first state emission finds the binding and listeners
        // already in place.
        observeViewModel()
    }

    override fun onResume() {
        super.onResume()
        viewModel.onPageResumed()
    }

    private fun setupToolbar() {
        binding.toolbar.configureAsSecondaryPage(getString(R.string.cloud_backup_title))
        binding.toolbar.setBackClickListener {
            finish()
        }
    }

    private fun setupClicks() {
        // Signed-out users go to AuthActivity, whose launcher refreshes on success. Signed-in
        // users just get a manual refresh.
        binding.cardStatus.setOnClickListener {
            if (!preferenceManager.isLoggedIn) {
                authLauncher.launch(Intent(this, AuthActivity::class.java))
            } else {
                viewModel.refresh()
            }
        }

        // The upload runs as member gate, then month picker, then prepareUpload(months). The view
        // model answers with a ShowUploadEstimate event, which handleEvent turns into a confirm
        // dialog.
        binding.cardUploadBackup.setOnClickListener {
            validateMemberAccess {
                showMonthPicker(R.string.cloud_select_storage_duration) {
                    viewModel.prepareUpload(it)
                }
            }
        }

        binding.cardRestoreBackup.setOnClickListener {
            showRestoreConfirmDialog()
        }

        // Reads the current state snapshot synchronously. A missing backup is checked before
        // canRenew, and the member gate runs only when both pass.
        binding.cardRenewBackup.setOnClickListener {
            val backup = viewModel.uiState.value.status?.backup
            if (backup == null || !backup.exists) {
                XPopup.Builder(this)
                    .asConfirm(
                        getString(R.string.cloud_no_backup_title),
                        getString(R.string.cloud_no_backup_for_renewal),
                        null
                    )
                    .show()
            } else if (!backup.canRenew) {
                XPopup.Builder(this)
                    .asConfirm(
                        getString(R.string.cloud_renewal_unavailable_title),
                        getString(R.string.cloud_renewal_unavailable_message),
                        null
                    )
                    .show()
            } else {
                validateMemberAccess {
                    showMonthPicker(R.string.cloud_select_renewal_duration) {
                        viewModel.prepareRenewal(it)
                    }
                }
            }
        }

        binding.cardCloudCoinPurchase.setOnClickListener {
            handleCloudCoinPurchaseClick()
        }

        // The ledger opens with no login check, unlike the status and purchase cards.
        binding.cardCloudCoinBalance.setOnClickListener {
            startActivity(Intent(this, CloudCoinLedgerActivity::class.java))
        }

        binding.cardRestorePointBalance.setOnClickListener {
            showRestorePointHelp()
        }
        binding.ivRestorePointHelp.setOnClickListener {
            showRestorePointHelp()
        }
    }

    private fun applyDistributionPolicy() {
        if (DistributionChannel.isGooglePlay) {
            binding.cardCloudCoinPurchase.isVisible = false
        }
    }

    private fun observeViewModel() {
        lifecycleScope.launch {
            // Collection runs only between onStart and onStop. It is cancelled when the screen is
            // stopped and restarted when it starts again, so views and dialogs are not touched in
            // the background.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The two collectors run as separate child coroutines because collect never
                // returns. Running them in sequence would starve the event flow.
                launch {
                    viewModel.uiState.collect { state ->
                        updateUiState(state)
                    }
                }
                launch {
                    viewModel.event.collect { event ->
                        handleEvent(event)
                    }
                }
            }
        }
    }

    /**
     * Runs on every state emission, so each view is set from the state alone.
     */
    private fun updateUiState(state: OfficialCloudBackupUiState) {
        binding.progressBar.visibility = if (state.isLoading) View.VISIBLE else View.GONE
        // Any running operation disables every action card. Restore and renew also need
        // backup.exists == true, so a null status keeps them disabled. The coin balance card is
        // never disabled here.
        binding.cardStatus.isEnabled = !state.isAnyOperationInProgress
        binding.cardUploadBackup.isEnabled = !state.isAnyOperationInProgress
        binding.cardRestoreBackup.isEnabled = !state.isAnyOperationInProgress && state.status?.backup?.exists == true
        binding.cardRenewBackup.isEnabled = !state.isAnyOperationInProgress && state.status?.backup?.exists == true
        binding.cardCloudCoinPurchase.isEnabled = !state.isAnyOperationInProgress
        binding.cardRestorePointBalance.isEnabled = !state.isAnyOperationInProgress

        updateStatus(state.status)
        updateRestorePointCard(state.status)

        // A null balance shows "--" rather than 0.
        binding.tvCloudCoinBalance.text = state.cloudCoinBalance?.toString() ?: "--"

        // The first true flag wins. For example, with isPreparingUpload and isUploading both true,
        // only the preparing title shows. When no flag is set, any open popup is dismissed.
        when {
            state.isPreparingUpload -> showProgressPopup(getString(R.string.cloud_preparing_backup))
            state.isUploading -> showProgressPopup(getString(R.string.cloud_uploading))
            state.isEstimatingRestore -> showProgressPopup(getString(R.string.cloud_estimating_restore))
            state.isRestoring -> showProgressPopup(getString(R.string.cloud_restoring))
            state.isRenewing -> showProgressPopup(getString(R.string.cloud_renewing))
            state.isVerifyingCloudCoinOrder -> showProgressPopup(getString(R.string.cloud_verifying_payment))
            else -> dismissProgressPopup()
        }
    }

    /**
     * The checks run in order: signed out (any cached status is ignored), status still null, then
     * no backup. Each one hides the detail line and returns early.
     */
    private fun updateStatus(status: CloudBackupStatusResponse?) {
        val isLoggedIn = preferenceManager.isLoggedIn
        if (!isLoggedIn) {
            binding.tvStatusTitle.setText(R.string.cloud_not_signed_in)
            binding.tvStatusSubtitle.setText(R.string.cloud_sign_in_backup_description)
            binding.tvStatusDetail.visibility = View.GONE
            return
        }
        if (status == null) {
            binding.tvStatusTitle.setText(R.string.cloud_fetching_backup_status)
            binding.tvStatusSubtitle.setText(R.string.cloud_please_wait)
            binding.tvStatusDetail.visibility = View.GONE
            return
        }

        val backup = status.backup
        if (!backup.exists) {
            binding.tvStatusTitle.setText(R.string.cloud_no_cloud_backup)
            binding.tvStatusSubtitle.setText(R.string.cloud_no_backup_slot_description)
            binding.tvStatusDetail.visibility = View.GONE
            return
        }

        // uppercase(Locale.ROOT) makes the match case-insensitive regardless of device locale, so
        // "grace" still maps to GRACE. Unknown values fall back to the generic existing label.
        binding.tvStatusTitle.text = when (backup.status.uppercase(Locale.ROOT)) {
            "ACTIVE" -> getString(R.string.cloud_status_active)
            "GRACE" -> getString(R.string.cloud_status_grace)
            "EXPIRED", "EXPIRED_DELETED" -> getString(R.string.cloud_status_expired)
            "UPLOADING" -> getString(R.string.cloud_status_uploading)
            else -> getString(R.string.cloud_status_existing)
        }

        binding.tvStatusSubtitle.text = buildStatusSubtitle(status)
        val detail = buildStatusDetail(status)
        binding.tvStatusDetail.text = detail
        binding.tvStatusDetail.visibility = if (detail.isNotBlank()) View.VISIBLE else View.GONE
    }

    /**
     * Joins size and expiry with " · ". For example, 5,242,880 bytes plus an expiresAt gives "5.0
     * MB · valid until …". The grace end is added only when expiresAt is null. With no parts, the
     * text falls back to the block reason, then to the available-to-restore text.
     */
    private fun buildStatusSubtitle(status: CloudBackupStatusResponse): String {
        val backup = status.backup
        val parts = mutableListOf<String>()
        backup.fileSizeBytes?.let { parts.add(formatBytes(it)) }
        backup.expiresAt?.let {
            parts.add(getString(R.string.cloud_valid_until, CloudBackupDateTimeFormatter.format(it)))
        }
        backup.graceExpiresAt
            ?.takeIf { backup.expiresAt == null }
            ?.let { parts.add(getString(R.string.cloud_grace_until, CloudBackupDateTimeFormatter.format(it))) }
        if (parts.isNotEmpty()) return parts.joinToString(" · ")
        // A null or blank reason is skipped, so it never turns into the generic unavailable
        // message here.
        backup.restoreBlockReason?.takeIf(String::isNotBlank)?.let {
            return localizeRestoreBlockReason(it)
        }
        return getString(R.string.cloud_available_to_restore)
    }

    /**
     * Builds the status detail line from up to two pieces: restore points or restores left, then
     * grace days or days until expiry. An empty result makes updateStatus hide the detail view.
     */
    private fun buildStatusDetail(status: CloudBackupStatusResponse): String {
        val backup = status.backup
        val parts = mutableListOf<String>()
        // A missing balance counts as 0, and the same default is used by updateRestorePointCard so
        // the card and this line agree.
        val remainingPoints = status.restorePoints?.balance ?: 0
        if (CloudBackupPresentation.shouldShowRestorePoints(status.restorePricing?.enabled == true, remainingPoints)) {
            parts.add(getString(R.string.cloud_restore_points_status, remainingPoints))
        } else if (status.restorePricing?.enabled != true) {
            backup.activeRestoreRemaining?.let {
                parts.add(
                    resources.getQuantityString(
                        R.plurals.cloud_restore_count_remaining,
                        it,
                        it
                    )
                )
            }
        }
        val graceDaysRemaining = backup.graceDaysRemaining
        val daysUntilExpiry = backup.daysUntilExpiry
        // Grace days replace days-until-expiry only when the backup is in grace and the count is
        // non-null. Otherwise daysUntilExpiry is used, even during grace.
        if (backup.isInGracePeriod && graceDaysRemaining != null) {
            parts.add(
                resources.getQuantityString(
                    R.plurals.cloud_grace_days_remaining,
                    graceDaysRemaining,
                    graceDaysRemaining
                )
            )
        } else {
            daysUntilExpiry?.let {
                parts.add(
                    resources.getQuantityString(
                        R.plurals.cloud_days_until_expiry,
                        it,
                        it
                    )
                )
            }
        }
        return parts.joinToString(" · ")
    }

    /**
     * Each event builds a new dialog. The asConfirm arguments are title, content, cancel text,
     * confirm text, confirm action, cancel action and the hide-cancel flag.
     */
    private fun handleEvent(event: OfficialCloudBackupUiEvent) {
        when (event) {
            is OfficialCloudBackupUiEvent.ShowUploadEstimate -> {
                // The estimate dialog cannot be closed by back or an outside touch, so the pending
                // upload always ends in either confirmPendingUpload or cancelPendingUpload.
                XPopup.Builder(this)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asConfirm(
                        getString(R.string.cloud_confirm_upload),
                        event.message,
                        getString(R.string.cloud_cancel),
                        getString(R.string.cloud_upload),
                        { viewModel.confirmPendingUpload() },
                        { viewModel.cancelPendingUpload() },
                        false
                    )
                    .show()
            }

            is OfficialCloudBackupUiEvent.ShowRestoreEstimate -> {
                XPopup.Builder(this)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asConfirm(
                        getString(R.string.cloud_confirm_restore),
                        event.message,
                        getString(R.string.cloud_cancel),
                        getString(R.string.cloud_restore),
                        { viewModel.confirmPendingRestore() },
                        { viewModel.cancelPendingRestore() },
                        false
                    )
                    .show()
            }

            is OfficialCloudBackupUiEvent.ShowRenewEstimate -> {
                // The confirm button passes the event's storageMonths straight to
                // renewCloudBackup; there is no separate confirm-pending call for renewal.
                XPopup.Builder(this)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asConfirm(
                        getString(R.string.cloud_confirm_renewal),
                        event.message,
                        getString(R.string.cloud_cancel),
                        getString(R.string.cloud_renew),
                        { viewModel.renewCloudBackup(event.storageMonths) },
                        { viewModel.cancelPendingRenewal() },
                        false
                    )
                    .show()
            }

            is OfficialCloudBackupUiEvent.ShowSuccess -> {
                // The final true hides the cancel button. With back and outside touch also
                // disabled, the restart button is the only way out of this dialog.
                if (event.requiresAppRestart) {
                    XPopup.Builder(this)
                        .dismissOnBackPressed(false)
                        .dismissOnTouchOutside(false)
                        .asConfirm(
                            getString(R.string.account_restore_complete_title),
                            event.message,
                            null,
                            getString(R.string.account_restart_app),
                            { restartApplicationFromBackupFlow(this) },
                            null,
                            true
                        )
                        .show()
                } else {
                    XPopup.Builder(this)
                        .asConfirm(
                            getString(R.string.account_operation_success),
                            event.message,
                            null
                        )
                        .show()
                }
            }

            is OfficialCloudBackupUiEvent.ShowError -> {
                XPopup.Builder(this)
                    .asConfirm(
                        getString(R.string.account_operation_failed),
                        event.message,
                        null
                    )
                    .show()
            }
        }
    }

    /**
     * Does nothing when the channel disallows WeChat digital purchases. A signed-out user is sent
     * to sign in first and must tap again afterwards, because the auth result only refreshes the
     * screen.
     */
    private fun handleCloudCoinPurchaseClick() {
        if (!DistributionChannel.allowsWeChatDigitalPurchases) return
        if (!preferenceManager.isLoggedIn) {
            authLauncher.launch(Intent(this, AuthActivity::class.java))
            return
        }
        cloudCoinPurchaseLauncher.launch(Intent(this, CloudCoinPurchaseActivity::class.java))
    }

    private fun showMonthPicker(titleRes: Int, onSelected: (Int) -> Unit) {
        // The picker index maps back through this array. For example, tapping the third label
        // passes 6 to onSelected.
        val options = intArrayOf(1, 3, 6, 12)
        val labels = options.map { resources.getQuantityString(R.plurals.cloud_month_count, it, it) }
        AlertDialog.Builder(this)
            .setTitle(titleRes)
            .setItems(labels.toTypedArray()) { _, which ->
                onSelected(options[which])
            }
            .show()
    }

    /**
     * Checks the current snapshot for a backup, then for canRestore. Only when both pass does
     * prepareRestore run, and the view model answers with a ShowRestoreEstimate event.
     */
    private fun showRestoreConfirmDialog() {
        val backup = viewModel.uiState.value.status?.backup
        if (backup == null || !backup.exists) {
            XPopup.Builder(this)
                .asConfirm(
                    getString(R.string.cloud_no_backup_title),
                    getString(R.string.cloud_no_backup_for_restore),
                    null
                )
                .show()
            return
        }
        if (!backup.canRestore) {
            XPopup.Builder(this)
                .asConfirm(
                    getString(R.string.cloud_restore_unavailable_title),
                    localizeRestoreBlockReason(backup.restoreBlockReason),
                    null
                )
                .show()
            return
        }
        viewModel.prepareRestore()
    }

    /**
     * Hides the card, and its expiry line, whenever CloudBackupPresentation rules out showing
     * points. The expiry line needs both a positive count and a non-blank date.
     */
    private fun updateRestorePointCard(status: CloudBackupStatusResponse?) {
        val remainingPoints = status?.restorePoints?.balance ?: 0
        val isRestorePricingEnabled = status?.restorePricing?.enabled == true
        val shouldShowRestorePoints = CloudBackupPresentation.shouldShowRestorePoints(
            isRestorePricingEnabled,
            remainingPoints
        )
        binding.cardRestorePointBalance.isVisible = shouldShowRestorePoints
        if (!shouldShowRestorePoints) {
            binding.tvRestorePointExpiry.isVisible = false
            return
        }
        binding.tvRestorePointBalance.text = remainingPoints.toString()
        val nextExpiresAt = status?.restorePoints?.nextExpiresAt
        val nextExpiringPoints = status?.restorePoints?.nextExpiringPoints ?: 0
        if (nextExpiringPoints > 0 && !nextExpiresAt.isNullOrBlank()) {
            binding.tvRestorePointExpiry.text = getString(
                R.string.cloud_restore_points_expiry,
                nextExpiringPoints,
                CloudBackupDateTimeFormatter.format(nextExpiresAt)
            )
            binding.tvRestorePointExpiry.isVisible = true
        } else {
            binding.tvRestorePointExpiry.isVisible = false
        }
    }

    /**
     * Shows the fixed help text. The next expiry is appended after a blank line under the same
     * condition the card uses.
     */
    private fun showRestorePointHelp() {
        val status = viewModel.uiState.value.status
        val restorePoints = status?.restorePoints
        val nextExpiresAt = restorePoints?.nextExpiresAt
        val nextExpiringPoints = restorePoints?.nextExpiringPoints ?: 0
        val message = buildString {
            append(getString(R.string.cloud_restore_points_help_message))
            if (nextExpiringPoints > 0 && !nextExpiresAt.isNullOrBlank()) {
                append("\n\n")
                append(
                    getString(
                        R.string.cloud_restore_points_expiry,
                        nextExpiringPoints,
                        CloudBackupDateTimeFormatter.format(nextExpiresAt)
                    )
                )
            }
        }
        XPopup.Builder(this)
            .asConfirm(
                getString(R.string.cloud_restore_points_help_title),
                message,
                null
            )
            .show()
    }

    /**
     * The gate check runs in lifecycleScope, so onAllowed fires later on the main thread, or not
     * at all if the activity is destroyed first. Denied opens MemberActivity and CheckFailed shows
     * the returned message; neither runs onAllowed.
     */
    private fun validateMemberAccess(onAllowed: () -> Unit) {
        lifecycleScope.launch {
            when (val result = memberFeatureAccessGate.checkCloudBackupCreateAccess()) {
                MemberFeatureAccessResult.Allowed -> {
                    onAllowed()
                }

                is MemberFeatureAccessResult.Denied -> {
                    startActivity(Intent(this@OfficialCloudBackupActivity, MemberActivity::class.java))
                }

                is MemberFeatureAccessResult.CheckFailed -> {
                    XPopup.Builder(this@OfficialCloudBackupActivity)
                        .asConfirm(
                            getString(R.string.account_prompt),
                            result.message,
                            null
                        )
                        .show()
                }
            }
        }
    }

    /**
     * Uses 1024-based units. 1,610,612,736 bytes gives 1536 MB, shown as "1.50 GB". 512,000 bytes
     * is about 0.49 MB, shown as "512000 B". Negative sizes show "0 B". The app locale sets the
     * decimal separator.
     */
    private fun formatBytes(bytes: Long): String {
        val mb = bytes / 1024.0 / 1024.0
        return when {
            mb >= 1024.0 -> String.format(currentAppLocale(), "%.2f GB", mb / 1024.0)
            mb >= 1.0 -> String.format(currentAppLocale(), "%.1f MB", mb)
            else -> "${bytes.coerceAtLeast(0)} B"
        }
    }

    /**
     * Null or unrecognised reasons map to the generic unavailable message, so the result is never
     * empty.
     */
    private fun localizeRestoreBlockReason(reason: String?): String {
        return getString(
            when (reason) {
                "NO_BACKUP" -> R.string.cloud_restore_block_no_backup
                "BACKUP_CLEANED" -> R.string.cloud_restore_block_backup_cleaned
                "GRACE_RESTORE_USED" -> R.string.cloud_restore_block_grace_used
                "GRACE_EXPIRED" -> R.string.cloud_restore_block_grace_expired
                "ACTIVE_RESTORE_LIMIT_REACHED" -> R.string.cloud_restore_block_limit_reached
                else -> R.string.cloud_restore_unavailable_message
            }
        )
    }

    private fun showProgressPopup(title: String) {
        // A repeat of the same title keeps the existing popup. A new title dismisses the old popup
        // and builds a fresh one, so only one loading popup exists at a time.
        if (progressPopup == null || progressTitle != title) {
            dismissProgressPopup()
            progressTitle = title
            progressPopup = XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asLoading(title)
        }
        // Calls show only when the popup is not already visible, so repeated state emissions do
        // not reopen it.
        if (progressPopup?.isShow != true) {
            progressPopup?.show()
        }
    }

    private fun dismissProgressPopup() {
        progressPopup?.dismiss()
        progressPopup = null
        // Clearing the title too forces the next showProgressPopup to build a new popup.
        progressTitle = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses any open loading popup so it does not outlive the activity.
        dismissProgressPopup()
    }
}

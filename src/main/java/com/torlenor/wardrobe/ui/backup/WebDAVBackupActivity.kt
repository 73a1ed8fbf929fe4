/*
 * Screen for managing WebDAV backups: it edits and tests the server configuration, creates a
 * backup, and lists, restores or deletes the backups stored on the server. Button clicks and
 * list-row callbacks call methods on WebDAVBackupViewModel, usually after a confirmation popup.
 * Four flows from that view model drive the UI: config, UI state, backup list and one-shot
 * operation results. Starting a backup passes three checks in order: the membership gate, config
 * validity, then user confirmation. A single reusable loading popup stays up while a backup or
 * restore runs.
 */
package com.torlenor.wardrobe.ui.backup

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.repository.membership.MemberFeatureAccessGate
import com.torlenor.wardrobe.data.repository.membership.MemberFeatureAccessResult
import com.torlenor.wardrobe.data.webdav.models.WebDAVConfig
import com.torlenor.wardrobe.data.webdav.models.WebDAVFileInfo
import com.torlenor.wardrobe.databinding.ActivityWebdavBackupBinding
import com.torlenor.wardrobe.ui.backup.adapter.BackupHistoryAdapter
import com.torlenor.wardrobe.ui.member.MemberActivity
import com.torlenor.wardrobe.utils.ColorManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * WebDAV备份页面
 * 
 * 提供WebDAV配置管理、备份创建和云端备份管理功能
 */
@AndroidEntryPoint(AppCompatActivity::class)
class WebDAVBackupActivity : Hilt_WebDAVBackupActivity() {
    
    /**
     * Inflated in onCreate; every other method reads it, so nothing here may run before onCreate.
     */
    private lateinit var binding: ActivityWebdavBackupBinding
    /**
     * The viewModels() delegate creates the view model lazily, scoped to this activity, so it
     * survives configuration changes.
     */
    private val viewModel: WebDAVBackupViewModel by viewModels()
    /**
     * Injected by Hilt; only validateMemberAccessAndStartBackup uses it.
     */
    @Inject
    lateinit var memberFeatureAccessGate: MemberFeatureAccessGate
    private lateinit var backupHistoryAdapter: BackupHistoryAdapter
    /**
     * Null means no loading popup has been built; it is reset to null on dismiss, so the next show
     * builds a new popup with the current title.
     */
    private var progressPopup: BasePopupView? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        binding = ActivityWebdavBackupBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        setupUI()
        // Must run before observeViewModel, because the backupList collector calls submitList on
        // this lateinit adapter.
        setupRecyclerView()
        observeViewModel()
    }
    
    private fun setupUI() {
        // 设置工具栏标题和返回
        binding.toolbar.configureAsSecondaryPage(getString(R.string.account_webdav_backup))
        binding.toolbar.setBackClickListener { finish() }
        
        // 测试连接按钮
        binding.btnTestConnection.setOnClickListener {
            testConnection()
        }
        
        // 立即备份按钮
        binding.btnStartBackup.setOnClickListener {
            validateMemberAccessAndStartBackup()
        }

        binding.btnRefresh.setOnClickListener {
            viewModel.loadCloudBackups()
        }
        
        // 配置区域点击事件
        binding.clConfigSection.setOnClickListener {
            showConfigDialog()
        }
        
        // 空配置状态点击事件
        binding.tvNoConfig.setOnClickListener {
            showConfigDialog()
        }
    }
    
    private fun setupRecyclerView() {
        backupHistoryAdapter = BackupHistoryAdapter(
            onRestoreClick = { backupInfo ->
                showRestoreConfirmDialog(backupInfo)
            },
            onDeleteClick = { backupInfo ->
                showDeleteConfirmDialog(backupInfo)
            }
        )
        
        binding.rvBackupHistory.apply {
            layoutManager = LinearLayoutManager(this@WebDAVBackupActivity)
            adapter = backupHistoryAdapter
        }
    }
    
    private fun observeViewModel() {
        // Each flow gets its own coroutine, because collect suspends for as long as the flow stays
        // open. lifecycleScope cancels all four when the activity is destroyed.
        lifecycleScope.launch {
            viewModel.configState.collect { config ->
                updateConfigDisplay(config)
            }
        }
        
        lifecycleScope.launch {
            viewModel.uiState.collect { uiState ->
                updateUIState(uiState)
            }
        }
        
        lifecycleScope.launch {
            viewModel.backupList.collect { backups ->
                updateBackupList(backups)
            }
        }
        
        lifecycleScope.launch {
            // Every emitted result can open a popup; handleOperationResult decides which one.
            viewModel.operationResult.collect { result ->
                handleOperationResult(result)
            }
        }
    }
    
    /**
     * 更新配置显示区域
     */
    private fun updateConfigDisplay(config: WebDAVConfig) {
        // An incomplete config hides the details section and shows the "no config" prompt instead;
        // tapping either one opens the config dialog.
        if (config.isConfigComplete()) {
            // 显示配置信息
            binding.tvServerUrl.text = config.getDisplayServerInfo()
            binding.tvUsername.text = config.getDisplayUsername()
            
            // 显示配置状态
            val statusText = when {
                // The unsafe-connection case must be checked first, because it also satisfies the
                // plain isValid branch below.
                config.isValid && config.allowUnsafeConnections -> getString(R.string.account_webdav_valid_compatibility)
                config.isValid -> getString(R.string.account_webdav_valid)
                else -> getString(R.string.account_webdav_needs_test)
            }
            binding.tvConfigStatus.text = statusText
            // Only a tested, valid config gets the accent colour; an untested one gets the detail
            // colour.
            binding.tvConfigStatus.setTextColor(
                if (config.isValid) {
                    ColorManager.getAccentTextColor(this)
                } else {
                    ColorManager.getDetailTextColor(this)
                }
            )
            
            binding.clConfigSection.visibility = View.VISIBLE
            binding.tvNoConfig.visibility = View.GONE
        } else {
            binding.clConfigSection.visibility = View.GONE
            binding.tvNoConfig.visibility = View.VISIBLE
        }
    }
    
    /**
     * 更新UI状态
     */
    private fun updateUIState(uiState: WebDAVBackupUiState) {
        // 按钮状态
        binding.btnTestConnection.isEnabled = !uiState.isAnyOperationInProgress
        // Reads the config snapshot at the moment uiState emits, so both a busy state and an
        // unverified config disable backup.
        binding.btnStartBackup.isEnabled = !uiState.isAnyOperationInProgress && viewModel.configState.value.isValid
        
        // 按钮文字
        binding.btnTestConnection.text = if (uiState.isTesting) getString(R.string.account_testing) else getString(R.string.account_test_connection)
        binding.btnStartBackup.text = when {
            // backupProgress is treated as a fraction; for example, 0.427 × 100 = 42.7, which
            // toInt truncates to 42%.
            uiState.isBackingUp -> getString(R.string.account_backing_up_percent, (uiState.backupProgress * 100).toInt())
            else -> getString(R.string.account_backup_now)
        }
        
        // 进度条
        binding.progressBarBackups.visibility = if (uiState.isLoadingBackups) View.VISIBLE else View.GONE
        
        if (uiState.isBackingUp || uiState.isRestoring) {
            // If both flags are set, the backing-up title wins.
            val title = if (uiState.isBackingUp) {
                getString(R.string.account_backing_up)
            } else {
                getString(R.string.account_restoring_progress)
            }
            // The title is used only when the popup is first built; while it stays open, later
            // emissions leave its text unchanged.
            showProgressPopup(title)
        } else {
            dismissProgressPopup()
        }
    }
    
    /**
     * 更新备份列表
     */
    private fun updateBackupList(backups: List<WebDAVFileInfo>) {
        backupHistoryAdapter.submitList(backups)
        
        // 显示/隐藏空状态
        if (backups.isEmpty()) {
            binding.tvEmptyBackups.visibility = View.VISIBLE
            binding.rvBackupHistory.visibility = View.GONE
        } else {
            binding.tvEmptyBackups.visibility = View.GONE
            binding.rvBackupHistory.visibility = View.VISIBLE
        }
        
        // 更新备份数量
        binding.tvBackupCount.text = getString(R.string.account_backup_count, backups.size)
    }
    
    /**
     * 处理操作结果
     */
    private fun handleOperationResult(result: OperationResult) {
        when (result) {
            is OperationResult.Success -> {
                // A restore that needs a restart gets a popup that back and outside taps cannot
                // close. The final true hides the cancel button, so the restart button is the only
                // way out.
                if (result.requiresAppRestart) {
                    XPopup.Builder(this)
                        .dismissOnBackPressed(false)
                        .dismissOnTouchOutside(false)
                        .asConfirm(
                            getString(R.string.account_restore_complete_title),
                            result.message,
                            null,
                            getString(R.string.account_restart_app),
                            { restartApplication() },
                            null,
                            true
                        ).show()
                } else {
                    // Passing null as the listener makes this a plain acknowledgement popup.
                    XPopup.Builder(this).asConfirm(getString(R.string.account_operation_success), result.message, null).show()
                }
            }
            is OperationResult.Error -> {
                // Errors use the same plain popup, with the failure title and the view model's
                // message.
                XPopup.Builder(this).asConfirm(getString(R.string.account_operation_failed), result.message, null).show()
            }
            else -> {
                // 其他状态不显示弹窗
            }
        }
    }

    private fun restartApplication() {
        restartApplicationFromBackupFlow(this)
    }
    
    /**
     * 显示配置对话框
     */
    private fun showConfigDialog() {
        // The dialog is seeded with the current config snapshot, so the user edits the existing
        // values.
        val dialog = WebDAVConfigDialog.newInstance(viewModel.configState.value)
        // Saving comes before testConnection, so the test is requested only after the new config
        // has been handed to the view model.
        dialog.onConfigSaved = { config ->
            viewModel.saveConfig(config)
            Toast.makeText(this, R.string.account_config_saved, Toast.LENGTH_SHORT).show()
            
            // 保存后自动测试连接
            viewModel.testConnection()
        }
        dialog.show(supportFragmentManager, "config_dialog")
    }
    
    /**
     * 测试连接
     */
    private fun testConnection() {
        // With no complete config, there is nothing to test, so the user is sent to the config
        // dialog instead.
        if (!viewModel.configState.value.isConfigComplete()) {
            showConfigDialog()
            return
        }
        
        viewModel.testConnection()
    }
    
    /**
     * 开始备份
     */
    private fun startBackup() {
        // Reached only after the membership gate allows it. A config that has not passed a
        // connection test gets a prompt instead of a backup.
        if (!viewModel.configState.value.isValid) {
            XPopup.Builder(this)
                .asConfirm(getString(R.string.account_prompt), getString(R.string.account_test_connection_first), null)
                .show()
            return
        }
        
        // The trailing false keeps the cancel button visible; performBackup runs only on confirm.
        XPopup.Builder(this)
            .asConfirm(
                getString(R.string.account_confirm_backup),
                getString(R.string.account_confirm_backup_message),
                getString(R.string.cancel),
                getString(R.string.account_backup),
                {
                    viewModel.performBackup()
                },
                null,
                false
            )
            .show()
    }
    
    /**
     * 显示恢复确认对话框
     */
    private fun showRestoreConfirmDialog(backupInfo: WebDAVFileInfo) {
        XPopup.Builder(this)
            .asConfirm(
                getString(R.string.account_confirm_restore),
                getString(R.string.account_confirm_webdav_restore, backupInfo.name),
                getString(R.string.cancel),
                getString(R.string.ui_restore),
                {
                    // The restore is identified only by the backup's file name.
                    viewModel.restoreBackup(backupInfo.name)
                },
                null,
                false
            )
            .show()
    }
    
    /**
     * 显示删除确认对话框
     */
    private fun showDeleteConfirmDialog(backupInfo: WebDAVFileInfo) {
        XPopup.Builder(this)
            .asConfirm(
                getString(R.string.account_confirm_delete),
                getString(R.string.account_confirm_webdav_delete, backupInfo.name),
                getString(R.string.cancel),
                getString(R.string.ui_delete),
                {
                    // The delete is likewise identified by file name, and only after confirmation.
                    viewModel.deleteCloudBackup(backupInfo.name)
                },
                null,
                false
            )
            .show()
    }

    private fun validateMemberAccessAndStartBackup() {
        // Launched in lifecycleScope so the access check can suspend without blocking the click
        // handler, and so it is cancelled if the activity is destroyed.
        lifecycleScope.launch {
            when (val result = memberFeatureAccessGate.checkCloudBackupCreateAccess()) {
                // Allowed continues to the config and confirmation checks; Denied opens the
                // membership screen; CheckFailed shows the gate's message as a toast.
                MemberFeatureAccessResult.Allowed -> startBackup()
                is MemberFeatureAccessResult.Denied -> {
                    startActivity(Intent(this@WebDAVBackupActivity, MemberActivity::class.java))
                }
                is MemberFeatureAccessResult.CheckFailed -> {
                    Toast.makeText(this@WebDAVBackupActivity, result.message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun showProgressPopup(title: String) {
        // Built once per showing, with back and outside taps disabled, so the user cannot hide it
        // while work runs.
        if (progressPopup == null) {
            progressPopup = XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asLoading(title)
        }
        // uiState can emit many times during one operation, for example on each progress update;
        // this guard keeps the popup from being shown twice.
        if (progressPopup?.isShow == true) {
            return
        }
        progressPopup?.show()
    }

    private fun dismissProgressPopup() {
        // Dropping the reference makes the next operation build a fresh popup with its own title.
        progressPopup?.dismiss()
        progressPopup = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes any open loading popup so it does not outlive this activity.
        dismissProgressPopup()
    }
}

/*
 * Screen for exporting a zip backup, picking an external backup file to restore, and restoring or
 * deleting the backups that LocalBackupViewModel lists. Card clicks open system document pickers,
 * and their result callbacks check the chosen URI before handing it to the view model, which does
 * the actual work. Three view-model flows drive the screen: uiState enables the cards and drives
 * one loading popup, importedBackups fills the list, and operationResult shows result dialogs.
 * pendingExportFileName carries the chosen name from the export click to the CreateDocument
 * callback. progressPopup and progressTitle track the single loading popup so that repeated state
 * emissions never stack dialogs.
 */
package com.torlenor.wardrobe.ui.backup

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.backup.ImportedBackupInfo
import com.torlenor.wardrobe.data.backup.crossplatform.CrossPlatformBackupSpec
import com.torlenor.wardrobe.data.repository.membership.MemberFeatureAccessGate
import com.torlenor.wardrobe.data.repository.membership.MemberFeatureAccessResult
import com.torlenor.wardrobe.databinding.ActivityLocalBackupBinding
import com.torlenor.wardrobe.ui.backup.adapter.ImportedBackupAdapter
import com.torlenor.wardrobe.ui.member.MemberActivity
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * 本地备份管理页面。
 *
 * <p>负责导出跨平台备份、选择外部备份文件、展示内置本地备份列表，
 * 并将恢复/删除等操作委派给 {@link LocalBackupViewModel} 处理。</p>
 */
@AndroidEntryPoint(AppCompatActivity::class)
class LocalBackupActivity : Hilt_LocalBackupActivity() {

    /** 页面视图绑定对象 */
    private lateinit var binding: ActivityLocalBackupBinding

    /** 本地备份 ViewModel */
    private val viewModel: LocalBackupViewModel by viewModels()

    /** 导入备份列表适配器 */
    private lateinit var importedBackupAdapter: ImportedBackupAdapter

    /** 会员权限统一校验入口 */
    @Inject
    lateinit var memberFeatureAccessGate: MemberFeatureAccessGate

    /** 导出备份时待写入的文件名 */
    private var pendingExportFileName: String? = null

    /** 当前展示的进度弹窗 */
    private var progressPopup: BasePopupView? = null

    /** 当前进度弹窗标题 */
    private var progressTitle: String? = null

    /** 选择外部备份文件的启动器 */
    private val importBackupLauncher =
        registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            if (uri == null) {
                // A cancelled picker returns a null uri, and nothing else happens.
                return@registerForActivityResult
            }
            // When the provider gives no display name, a generic label is used instead, and the
            // next check rejects it unless that label ends in .wyw or .zip.
            val displayName = queryDisplayName(uri)
                ?: getString(R.string.account_imported_backup)
            // Only the name suffix is checked here, and the file content is not inspected.
            if (!isSupportedBackupFile(displayName)) {
                XPopup.Builder(this)
                    .asConfirm(
                        getString(R.string.account_file_not_supported),
                        getString(R.string.account_select_backup_file_type),
                        null,
                    )
                    .show()
                return@registerForActivityResult
            }
            // takePersistableUriPermission throws if the provider offered no persistable grant,
            // and runCatching swallows that so the restore can still use the temporary grant from
            // this result.
            runCatching {
                contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // Nothing is restored until the user confirms in this dialog.
            showLocalRestoreConfirmDialog(uri, displayName)
        }

    /** 创建导出文件的启动器 */
    private val exportBackupLauncher =
        registerForActivityResult(ActivityResultContracts.CreateDocument("application/zip")) { uri ->
            if (uri == null) {
                // Cleared on cancel so a stale name cannot carry over into a later export.
                pendingExportFileName = null
                return@registerForActivityResult
            }
            // The field is not saved in instance state, so it can be null if the activity was
            // recreated while the picker was open, and a freshly generated name is used then.
            val fileName = pendingExportFileName ?: CrossPlatformBackupSpec.createZipFileName()
            viewModel.exportCrossPlatformBackup(uri, fileName)
            pendingExportFileName = null
        }

    /**
     * 初始化本地备份页面。
     *
     * @param savedInstanceState 页面恢复状态
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The binding and adapter are built before observeViewModel starts the collectors, because
        // those collectors touch both lateinit fields and would throw if they were still unset.
        super.onCreate(savedInstanceState)
        binding = ActivityLocalBackupBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        setupRecyclerView()
        setupClicks()
        observeViewModel()
    }

    /**
     * 初始化详情页通用工具栏。
     */
    private fun setupToolbar() {
        binding.toolbar.configureAsSecondaryPage(getString(R.string.account_local_backup))
        binding.toolbar.setBackClickListener { finish() }
    }

    /**
     * 初始化已导入备份列表。
     */
    private fun setupRecyclerView() {
        // The first lambda handles restore and the second handles delete, and each opens a
        // confirmation dialog instead of acting at once.
        importedBackupAdapter = ImportedBackupAdapter(
            { backup ->
                showRestoreImportedBackupDialog(backup)
            },
            { backup ->
                showDeleteImportedBackupDialog(backup)
            }
        )

        binding.rvImportedBackups.apply {
            layoutManager = LinearLayoutManager(this@LocalBackupActivity)
            adapter = importedBackupAdapter
        }
    }

    /**
     * 绑定导出和导入入口点击事件。
     */
    private fun setupClicks() {
        // The name is fetched inside a coroutine and stored before the picker opens, so the
        // callback can reuse that same name.
        binding.cardExportCrossPlatformBackup.setOnClickListener {
            lifecycleScope.launch {
                val fileName = viewModel.buildCrossPlatformBackupFileName()
                pendingExportFileName = fileName
                // The name is passed to CreateDocument as the suggested title of the new file.
                exportBackupLauncher.launch(fileName)
            }
        }

        // Import always goes through the membership check before any file picker appears.
        binding.cardImportLocalBackup.setOnClickListener {
            validateMemberAccessAndImportBackup()
        }
    }

    /**
     * 监听本地备份页面的 UI 状态、已导入备份列表和一次性操作结果。
     */
    private fun observeViewModel() {
        // Each collect suspends for as long as it runs, so each of the three flows needs its own
        // coroutine, and all of them end when lifecycleScope is cancelled.
        lifecycleScope.launch {
            viewModel.uiState.collect { updateUiState(it) }
        }

        lifecycleScope.launch {
            viewModel.importedBackups.collect { updateImportedBackups(it) }
        }

        lifecycleScope.launch {
            viewModel.operationResult.collect { handleOperationResult(it) }
        }
    }

    /**
     * 根据页面状态同步按钮、列表加载状态和进度弹窗。
     *
     * @param uiState 本地备份页面状态
     */
    private fun updateUiState(uiState: LocalBackupUiState) {
        // While any operation runs, both entry cards are disabled and dimmed to alpha 0.6, which
        // blocks a second export or import from starting.
        binding.cardExportCrossPlatformBackup.isEnabled = !uiState.isAnyOperationInProgress
        binding.cardExportCrossPlatformBackup.alpha = if (uiState.isAnyOperationInProgress) 0.6f else 1f
        binding.cardImportLocalBackup.isEnabled = !uiState.isAnyOperationInProgress
        binding.cardImportLocalBackup.alpha = if (uiState.isAnyOperationInProgress) 0.6f else 1f
        binding.progressBarImportedBackups.visibility = if (uiState.isLoadingBackups) View.VISIBLE else View.GONE
        // Restoring is checked first, so a state with both isRestoring and isExporting true shows
        // the restoring text, and a state with neither flag closes the popup.
        when {
            uiState.isRestoring -> showProgressPopup(getString(R.string.account_restoring_progress))
            uiState.isExporting -> showProgressPopup(getString(R.string.account_exporting_backup_progress))
            else -> dismissProgressPopup()
        }
    }

    /**
     * 更新已导入备份列表和空状态提示。
     *
     * @param backups 已导入的备份列表
     */
    private fun updateImportedBackups(backups: List<ImportedBackupInfo>) {
        importedBackupAdapter.submitList(backups)
        // The count label is set from the list size, so an empty list reads as zero.
        binding.tvBackupCount.text = getString(R.string.account_backup_count, backups.size)
        val isEmpty = backups.isEmpty()
        // An empty list shows the empty-state text and hides the RecyclerView, and a non-empty
        // list does the reverse.
        binding.tvEmptyBackups.visibility = if (isEmpty) View.VISIBLE else View.GONE
        binding.rvImportedBackups.visibility = if (isEmpty) View.GONE else View.VISIBLE
    }

    /**
     * 根据一次性操作结果给用户反馈，并在需要时提示重启。
     *
     * @param result 导出或恢复操作结果
     */
    private fun handleOperationResult(result: OperationResult) {
        // Result types other than Success and Error fall through to the else branch and are
        // ignored.
        when (result) {
            is OperationResult.Success -> {
                // The restart dialog cannot be closed with Back or an outside tap, and the final
                // true argument hides its cancel button, so the restart button is the only way
                // out.
                if (result.requiresAppRestart) {
                    XPopup.Builder(this)
                        .dismissOnBackPressed(false)
                        .dismissOnTouchOutside(false)
                        .asConfirm(
                            getString(R.string.account_restore_complete_title),
                            result.message,
                            null,
                            getString(R.string.account_restart_app),
                            { restartApplicationFromBackupFlow(this) },
                            null,
                            true,
                        )
                        .show()
                } else {
                    XPopup.Builder(this)
                        .asConfirm(
                            getString(R.string.account_operation_success),
                            result.message,
                            null,
                        )
                        .show()
                }
            }
            is OperationResult.Error -> {
                XPopup.Builder(this)
                    .asConfirm(
                        getString(R.string.account_operation_failed),
                        result.message,
                        null,
                    )
                    .show()
            }
            else -> Unit
        }
    }

    /**
     * 展示从外部文件恢复的确认弹窗。
     *
     * @param uri 用户选择的备份文件 Uri
     * @param displayName 备份文件显示名称
     */
    private fun showLocalRestoreConfirmDialog(uri: Uri, displayName: String) {
        // Only the confirm button starts the restore, and cancel has no listener, so it just
        // closes the dialog.
        XPopup.Builder(this)
            .asConfirm(
                getString(R.string.account_confirm_import_restore),
                getString(R.string.account_confirm_local_file_restore, displayName),
                getString(R.string.cancel),
                getString(R.string.ui_restore),
                { viewModel.restoreBackupFromLocalFile(uri, displayName) },
                null,
                false,
            )
            .show()
    }

    /**
     * 展示从已导入备份列表恢复的确认弹窗。
     *
     * @param backupInfo 已导入的备份信息
     */
    private fun showRestoreImportedBackupDialog(backupInfo: ImportedBackupInfo) {
        XPopup.Builder(this)
            .asConfirm(
                getString(R.string.account_confirm_restore),
                getString(R.string.account_confirm_imported_restore, backupInfo.originalFileName),
                getString(R.string.cancel),
                getString(R.string.ui_restore),
                { viewModel.restoreImportedBackup(backupInfo) },
                null,
                false,
            )
            .show()
    }

    /**
     * 展示删除本地备份的确认弹窗。
     *
     * @param backupInfo 待删除的备份信息
     */
    private fun showDeleteImportedBackupDialog(backupInfo: ImportedBackupInfo) {
        XPopup.Builder(this)
            .asConfirm(
                getString(R.string.account_confirm_delete),
                getString(R.string.account_confirm_delete_local_backup, backupInfo.originalFileName),
                getString(R.string.cancel),
                getString(R.string.ui_delete),
                { viewModel.deleteImportedBackup(backupInfo) },
                null,
                false,
            )
            .show()
    }

    /**
     * 从内容 Uri 中查询系统提供的显示名称。
     *
     * @param uri 用户选择的文件 Uri
     * @return 文件显示名称，查询失败时返回 null
     */
    private fun queryDisplayName(uri: Uri): String? {
        // Only DISPLAY_NAME is requested, and use closes the cursor. The result is null if the
        // query returns no cursor, the column is missing, or there are no rows.
        return contentResolver.query(
            uri,
            arrayOf(OpenableColumns.DISPLAY_NAME),
            null,
            null,
            null,
        )?.use { cursor ->
            val columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            // getColumnIndex returns -1 for a missing column, which is why the index is checked
            // before reading.
            if (columnIndex >= 0 && cursor.moveToFirst()) {
                cursor.getString(columnIndex)
            } else {
                null
            }
        }
    }

    /**
     * 判断文件是否为当前支持导入的备份格式。
     *
     * @param fileName 文件显示名称
     * @return true 表示支持导入；false 表示需要阻止导入
     */
    private fun isSupportedBackupFile(fileName: String): Boolean {
        // Lowercasing makes the match case-insensitive, so "Backup.ZIP" becomes "backup.zip" and
        // is accepted, while "backup.tar" is rejected.
        val lowerCaseName = fileName.lowercase()
        return lowerCaseName.endsWith(".wyw") ||
            lowerCaseName.endsWith(".zip")
    }

    /**
     * 校验本地备份导入权限，通过后启动文件选择器，拒绝时跳转会员页。
     */
    private fun validateMemberAccessAndImportBackup() {
        lifecycleScope.launch {
            // The when covers the three access results, and each one leads to a different screen
            // or dialog.
            when (val accessResult = memberFeatureAccessGate.checkLocalBackupImportAccess()) {
                MemberFeatureAccessResult.Allowed -> {
                    // The picker shows every file type, and filtering happens afterwards by file
                    // name in the result callback.
                    importBackupLauncher.launch(arrayOf("*/*"))
                }

                is MemberFeatureAccessResult.Denied -> {
                    // A denied check opens the membership page, and the file picker is not shown.
                    startActivity(Intent(this@LocalBackupActivity, MemberActivity::class.java))
                }

                is MemberFeatureAccessResult.CheckFailed -> {
                    // A failed check shows the gate's message, and the user can try the import
                    // again.
                    XPopup.Builder(this@LocalBackupActivity)
                        .asConfirm(
                            getString(R.string.account_prompt),
                            accessResult.message,
                            null,
                        )
                        .show()
                }
            }
        }
    }

    /**
     * 显示备份恢复或导出阶段的进度弹窗。
     *
     * @param title 进度提示文案
     */
    private fun showProgressPopup(title: String) {
        // A new popup is built only when none exists or the title has changed, so a switch from
        // restoring to exporting replaces the old popup, while a repeated emission with the same
        // title reuses it.
        if (progressPopup == null || progressTitle != title) {
            dismissProgressPopup()
            progressTitle = title
            progressPopup = XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asLoading(title) as BasePopupView
        }
        // This guard avoids calling show again on a popup that is already showing.
        if (progressPopup?.isShow != true) {
            progressPopup?.show()
        }
    }

    /**
     * 关闭当前备份进度弹窗。
     */
    private fun dismissProgressPopup() {
        progressPopup?.dismiss()
        // Both fields are reset so the next showProgressPopup call builds a fresh popup.
        progressPopup = null
        progressTitle = null
    }

    /**
     * 页面销毁时关闭仍在显示的进度弹窗。
     */
    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here ensures that no loading popup outlives the destroyed activity.
        dismissProgressPopup()
    }
}

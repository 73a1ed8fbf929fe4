/*
 * Drives the WebDAV backup screen. Each public action launches a coroutine in viewModelScope, sets
 * a busy flag in uiState, calls WebDAVConfigManager, WebDAVClient or BackupManager, emits the
 * outcome as a one-off OperationResult message and then clears the flag. configState holds the
 * settings that testConnection uses, and loadCloudBackups lists nothing until they are complete. A
 * successful test, backup or deletion calls loadCloudBackups so that backupList follows the
 * server. Every message is read from string resources through localizedString with the application
 * context.
 */
package com.torlenor.wardrobe.ui.backup

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.backup.BackupManager
import com.torlenor.wardrobe.data.webdav.WebDAVClient
import com.torlenor.wardrobe.data.webdav.WebDAVConfigManager
import com.torlenor.wardrobe.data.webdav.models.WebDAVConfig
import com.torlenor.wardrobe.data.webdav.models.WebDAVFileInfo
import com.torlenor.wardrobe.localization.localizedString
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * WebDAV 备份 ViewModel
 * 管理备份和恢复操作，处理用户交互和状态更新
 */
@HiltViewModel
class WebDAVBackupViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val configManager: WebDAVConfigManager,
    private val webDAVClient: WebDAVClient,
    private val backupManager: BackupManager
) : ViewModel() {

    // UI 状态
    private val _uiState = MutableStateFlow(WebDAVBackupUiState())
    val uiState: StateFlow<WebDAVBackupUiState> = _uiState.asStateFlow()

    // 配置状态
    private val _configState = MutableStateFlow(configManager.getCurrentConfig())
    /**
     * Seeded once from configManager at construction; after that it changes only through
     * saveConfig, testConnection or refreshConfig.
     */
    val configState: StateFlow<WebDAVConfig> = _configState.asStateFlow()

    // 备份列表
    private val _backupList = MutableStateFlow<List<WebDAVFileInfo>>(emptyList())
    val backupList: StateFlow<List<WebDAVFileInfo>> = _backupList.asStateFlow()

    // 操作结果（SharedFlow 用于一次性事件）
    private val _operationResult = MutableSharedFlow<OperationResult>()
    /**
     * Created with no replay and no buffer, so an event emitted while nothing collects is dropped;
     * while a collector is active, emit suspends until the collector receives it.
     */
    val operationResult: SharedFlow<OperationResult> = _operationResult.asSharedFlow()

    /**
     * Runs with the config read at construction; if that config is incomplete, the load returns
     * without changing any state.
     */
    init {
        // 初始化时加载云端备份列表
        loadCloudBackups()
    }

    /**
     * 保存 WebDAV 配置
     */
    fun saveConfig(config: WebDAVConfig) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)

            // The config is persisted before it is published, so anything reading configState sees
            // a value already stored.
            configManager.saveConfig(config)
            _configState.value = config

            _uiState.value = _uiState.value.copy(isLoading = false)
        }
    }

    /**
     * 测试 WebDAV 连接
     */
    fun testConnection() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isTesting = true)

            // The test uses the published config, not an argument, so edited settings must pass
            // through saveConfig before they are tested.
            val config = _configState.value
            if (!config.isConfigComplete()) {
                _operationResult.emit(OperationResult.Error(localizedString(context, R.string.account_complete_server_config)))
                _uiState.value = _uiState.value.copy(isTesting = false)
                return@launch
            }

            // 初始化客户端
            if (!webDAVClient.initialize(config)) {
                // The client must be initialized with this config before testConnection is called
                // on it; if initialization fails, the test is never attempted.
                _operationResult.emit(OperationResult.Error(localizedString(context, R.string.account_webdav_init_failed)))
                _uiState.value = _uiState.value.copy(isTesting = false)
                return@launch
            }

            // 测试连接
            val result = webDAVClient.testConnection()
            // On both branches the outcome is written into the config with updateTestResult, then
            // saved and published, so a failed test is recorded as well.
            if (!result.isSuccess()) {
                // 更新测试结果
                val updatedConfig = config.updateTestResult(false)
                configManager.saveConfig(updatedConfig)
                _configState.value = updatedConfig

                _operationResult.emit(OperationResult.Error(localizedString(context, R.string.account_operation_failed)))
            } else {
                // 更新测试结果
                val updatedConfig = config.updateTestResult(true)
                configManager.saveConfig(updatedConfig)
                _configState.value = updatedConfig

                _operationResult.emit(OperationResult.Success(localizedString(context, R.string.account_connection_test_success)))

                // 连接成功后刷新备份列表
                loadCloudBackups()
            }

            // loadCloudBackups starts its own coroutine, so isTesting is cleared here without
            // waiting for the list to finish loading.
            _uiState.value = _uiState.value.copy(isTesting = false)
        }
    }

    /**
     * 执行备份
     */
    fun performBackup() {
        viewModelScope.launch {
            // Progress restarts at 0f for each run.
            _uiState.value = _uiState.value.copy(isBackingUp = true, backupProgress = 0f)

            // Each time BackupManager reports progress, this callback replaces backupProgress, so
            // the UI shows the latest value.
            val result = backupManager.performBackup { progress ->
                _uiState.value = _uiState.value.copy(backupProgress = progress)
            }

            if (!result.isSuccess()) {
                _operationResult.emit(OperationResult.Error(localizedString(context, R.string.account_operation_failed)))
            } else {
                // If a successful result carries no file name, the message is built with an empty
                // name.
                val backupFileName = result.getOrNull() ?: ""
                _operationResult.emit(OperationResult.Success(localizedString(context, R.string.account_backup_complete_name, backupFileName)))

                // 备份成功后刷新列表
                loadCloudBackups()
            }

            // Progress is reset to 0f together with the flag, so a finished backup does not leave
            // a full bar behind.
            _uiState.value = _uiState.value.copy(isBackingUp = false, backupProgress = 0f)
        }
    }

    /**
     * 执行恢复
     */
    fun restoreBackup(backupFileName: String) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isRestoring = true, restoreProgress = 0f)

            val result = backupManager.restoreBackup(backupFileName) { progress ->
                _uiState.value = _uiState.value.copy(restoreProgress = progress)
            }

            if (result.isSuccess()) {
                // A successful restore also carries an extra true flag alongside its message.
                _operationResult.emit(OperationResult.Success(localizedString(context, R.string.account_restore_success_restart), true))
            } else {
                // Unlike the other operations, which show fixed strings, a failed restore passes
                // its error (which may be null) to BackupErrorFormatter to build the message.
                val userMessage = BackupErrorFormatter.formatRestoreError(context, result.getErrorOrNull())
                _operationResult.emit(OperationResult.Error(userMessage))
            }

            _uiState.value = _uiState.value.copy(isRestoring = false, restoreProgress = 0f)
        }
    }

    /**
     * 删除云端备份
     */
    fun deleteCloudBackup(backupFileName: String) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)

            // The file name is passed through unchanged; the list is refreshed only after a
            // deletion succeeds.
            val result = backupManager.deleteCloudBackup(backupFileName)

            if (!result.isSuccess()) {
                _operationResult.emit(OperationResult.Error(localizedString(context, R.string.account_delete_failed_retry)))
            } else {
                _operationResult.emit(OperationResult.Success(localizedString(context, R.string.account_backup_deleted)))

                // 删除成功后刷新列表
                loadCloudBackups()
            }

            _uiState.value = _uiState.value.copy(isLoading = false)
        }
    }

    /**
     * 加载云端备份列表
     */
    fun loadCloudBackups() {
        viewModelScope.launch {
            // This check comes before isLoadingBackups is set, so the flag never changes while the
            // config is incomplete.
            if (!_configState.value.isConfigComplete()) {
                return@launch
            }

            _uiState.value = _uiState.value.copy(isLoadingBackups = true)

            val result = backupManager.listCloudBackups()
            if (result.isSuccess()) {
                _backupList.value = result.getOrNull() ?: emptyList()
            } else {
                // A failed listing clears the list instead of keeping old entries.
                _backupList.value = emptyList()
            }

            _uiState.value = _uiState.value.copy(isLoadingBackups = false)
        }
    }

    /**
     * 获取当前配置（同步）
     */
    fun refreshConfig() {
        // Re-reads the stored config synchronously; the backup list is not reloaded.
        _configState.value = configManager.getCurrentConfig()
    }

    /**
     * 清除操作结果
     */
    fun clearOperationResult() {
        // SharedFlow 是一次性事件流，不需要手动清除
    }
}

/*
 * Runs local backup work on BackupManager inside viewModelScope and reports it through three
 * flows: uiState for busy flags and progress, importedBackups for the listed imported backups, and
 * operationResult for one-off outcome messages. Restore, export and delete all follow the same
 * steps. Each sets its busy flag, feeds progress from the manager's callback into uiState, emits a
 * Success or Error, and then clears the flag. The imported list loads once at construction and
 * reloads after a local-file restore or a delete succeeds.
 */
package com.torlenor.wardrobe.ui.backup

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.backup.BackupManager
import com.torlenor.wardrobe.data.backup.ImportedBackupInfo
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

@HiltViewModel
class LocalBackupViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val backupManager: BackupManager
) : ViewModel() {
    /**
     * Each update copies the current state, so flags set by other running operations are kept.
     */
    internal val _uiState = MutableStateFlow(LocalBackupUiState())
    val uiState: StateFlow<LocalBackupUiState> = _uiState.asStateFlow()

    private val _importedBackups = MutableStateFlow<List<ImportedBackupInfo>>(emptyList())
    val importedBackups: StateFlow<List<ImportedBackupInfo>> = _importedBackups.asStateFlow()

    /**
     * With no replay or buffer, a result emitted while nothing is collecting is dropped, so the UI
     * only sees outcomes while it is subscribed.
     */
    private val _operationResult = MutableSharedFlow<OperationResult>()
    val operationResult: SharedFlow<OperationResult> = _operationResult.asSharedFlow()

    /**
     * The list starts loading as soon as the ViewModel is created, without waiting for the screen
     * to ask.
     */
    init {
        loadImportedBackups()
    }

    fun loadImportedBackups() {
        viewModelScope.launch {
            refreshImportedBackups()
        }
    }

    /**
     * displayName goes to the manager together with the uri; the success message here does not use
     * it.
     */
    fun restoreBackupFromLocalFile(uri: Uri, displayName: String) {
        viewModelScope.launch {
            // Progress is reset to 0 first, so a value left over from an earlier run never shows
            // at the start.
            _uiState.value = _uiState.value.copy(isRestoring = true, restoreProgress = 0f)
            // The lambda runs once for every progress report from the manager, and each report
            // replaces restoreProgress in uiState.
            val result = backupManager.restoreBackupFromLocalUri(uri, displayName) { progress ->
                _uiState.value = _uiState.value.copy(restoreProgress = progress)
            }
            // Only this restore path reloads the imported list, and it does so before the message
            // is emitted.
            if (result.isSuccess()) {
                refreshImportedBackups()
                // requiresAppRestart = true lets the collector react to a successful restore by
                // restarting the app.
                _operationResult.emit(
                    OperationResult.Success(
                        message = localizedString(
                            context,
                            R.string.account_local_restore_success_restart
                        ),
                        requiresAppRestart = true
                    )
                )
            } else {
                _operationResult.emit(
                    OperationResult.Error(
                        BackupErrorFormatter.formatRestoreError(
                            context = context,
                            error = result.getErrorOrNull()
                        )
                    )
                )
            }
            // The flag is cleared only after emit returns, and emit waits for subscribers, so
            // isRestoring stays true until every collector has the result.
            _uiState.value = _uiState.value.copy(isRestoring = false, restoreProgress = 0f)
        }
    }

    fun restoreImportedBackup(backupInfo: ImportedBackupInfo) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isRestoring = true, restoreProgress = 0f)
            // The restore is looked up by importId only; originalFileName is used just for the
            // success message.
            val result = backupManager.restoreImportedBackup(backupInfo.importId) { progress ->
                _uiState.value = _uiState.value.copy(restoreProgress = progress)
            }
            if (result.isSuccess()) {
                _operationResult.emit(
                    OperationResult.Success(
                        message = localizedString(
                            context,
                            R.string.account_imported_restore_success_restart,
                            backupInfo.originalFileName
                        ),
                        requiresAppRestart = true
                    )
                )
            } else {
                _operationResult.emit(
                    OperationResult.Error(
                        BackupErrorFormatter.formatRestoreError(
                            context = context,
                            error = result.getErrorOrNull()
                        )
                    )
                )
            }
            _uiState.value = _uiState.value.copy(isRestoring = false, restoreProgress = 0f)
        }
    }

    /**
     * The export result comes back as a standard Result, so it is checked through the isSuccess
     * property rather than a method call.
     */
    fun exportCrossPlatformBackup(uri: Uri, targetFileName: String) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                isExporting = true,
                exportProgress = 0f
            )
            val result = backupManager.exportCrossPlatformBackupToUri(
                uri = uri,
                targetFileName = targetFileName
            ) { progress ->
                _uiState.value = _uiState.value.copy(exportProgress = progress)
            }
            if (result.isSuccess) {
                _operationResult.emit(
                    OperationResult.Success(
                        localizedString(
                            context,
                            R.string.account_export_backup_success,
                            result.getOrNull() ?: targetFileName
                        )
                    )
                )
            } else {
                // The failure message is generic; the export error itself is not formatted into
                // it.
                _operationResult.emit(
                    OperationResult.Error(
                        localizedString(context, R.string.account_export_backup_failed)
                    )
                )
            }
            _uiState.value = _uiState.value.copy(
                isExporting = false,
                exportProgress = 0f
            )
        }
    }

    /**
     * The manager builds the name; nothing is cached here, so each call asks the manager again.
     */
    suspend fun buildCrossPlatformBackupFileName(): String {
        return backupManager.buildCrossPlatformBackupFileName()
    }

    fun deleteImportedBackup(backupInfo: ImportedBackupInfo) {
        viewModelScope.launch {
            // Only isDeleting is set, because deletion reports no progress.
            _uiState.value = _uiState.value.copy(isDeleting = true)
            val result = backupManager.deleteImportedBackup(backupInfo.importId)
            if (result.isSuccess()) {
                // The reload runs before the message is emitted, so the list no longer shows the
                // deleted backup when the UI sees the success.
                refreshImportedBackups()
                _operationResult.emit(
                    OperationResult.Success(
                        localizedString(
                            context,
                            R.string.account_deleted_backup,
                            backupInfo.originalFileName
                        )
                    )
                )
            } else {
                _operationResult.emit(
                    OperationResult.Error(
                        localizedString(context, R.string.account_delete_failed_retry)
                    )
                )
            }
            _uiState.value = _uiState.value.copy(isDeleting = false)
        }
    }

    private suspend fun refreshImportedBackups() {
        // isLoadingBackups is separate from the operation flags, so a reload during a delete shows
        // both flags at once.
        _uiState.value = _uiState.value.copy(isLoadingBackups = true)
        try {
            // If listing throws, the previous list is kept and the exception still leaves this
            // function once the finally block has run.
            _importedBackups.value = backupManager.listImportedBackups()
        } finally {
            // Clear the refreshing flag even if listing fails
            _uiState.value = _uiState.value.copy(isLoadingBackups = false)
        }
    }
}

/*
 * Flags and separate backup and restore progress for the WebDAV backup screen.
 * isAnyOperationInProgress is true while any of its five busy flags is set.
 */
package com.torlenor.wardrobe.ui.backup

/**
 * WebDAV备份的UI状态
 */
data class WebDAVBackupUiState(
    val isLoading: Boolean = false,
    val isTesting: Boolean = false,
    val isBackingUp: Boolean = false,
    val isRestoring: Boolean = false,
    val isLoadingBackups: Boolean = false,
    val backupProgress: Float = 0f,
    val restoreProgress: Float = 0f
) {
    val isAnyOperationInProgress: Boolean
        get() = isLoading || isTesting || isBackingUp || isRestoring || isLoadingBackups
}

/*
 * Result of a backup or restore action: success with a message and a restart flag, or an error
 * message.
 */
package com.torlenor.wardrobe.ui.backup

/**
 * 备份/恢复操作的结果
 */
sealed class OperationResult {
    data class Success(val message: String, val requiresAppRestart: Boolean = false) : OperationResult()
    data class Error(val message: String) : OperationResult()
}

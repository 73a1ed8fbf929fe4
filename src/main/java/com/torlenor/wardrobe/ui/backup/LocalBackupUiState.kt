package com.torlenor.wardrobe.ui.backup

/**
 * 本地备份界面的完整状态模型。
 *
 * 集中管理界面所需的状态，包括进度追踪及操作标志。
 * 设计为不可变数据类。
 *
 * @property isRestoring 是否正在执行恢复操作
 * @property isExporting 是否正在执行导出操作
 * @property isDeleting 是否正在执行删除操作
 * @property isLoadingBackups 是否正在加载备份
 * @property restoreProgress 恢复进度 (0.0-1.0)
 * @property exportProgress 导出进度 (0.0-1.0)
 */
data class LocalBackupUiState(
    val isRestoring: Boolean = false,
    val isExporting: Boolean = false,
    val isDeleting: Boolean = false,
    val isLoadingBackups: Boolean = false,
    val restoreProgress: Float = 0f,
    val exportProgress: Float = 0f
) {
    /**
     * 判断是否有任何操作正在进行。
     */
    val isAnyOperationInProgress: Boolean
        get() = isRestoring || isExporting || isDeleting || isLoadingBackups
}

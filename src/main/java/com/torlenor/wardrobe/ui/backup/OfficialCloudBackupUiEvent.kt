package com.torlenor.wardrobe.ui.backup

/**
 * UI 事件密封接口。
 *
 * 表示由 UI 层处理的消息，如成功提示、错误和预估信息。
 * 使用密封接口确保类型安全并支持穷尽模式匹配。
 */
sealed interface OfficialCloudBackupUiEvent {
    /**
     * 显示成功通知，供用户查看。
     *
     * @property message 要向用户显示的成功消息
     * @property requiresAppRestart 为 true 时，UI 应在显示消息后指引用户重启应用
     */
    data class ShowSuccess(
        val message: String,
        val requiresAppRestart: Boolean = false,
    ) : OfficialCloudBackupUiEvent

    /**
     * 显示错误通知。
     *
     * @property message 要向用户显示的错误消息
     */
    data class ShowError(
        val message: String,
    ) : OfficialCloudBackupUiEvent

    /**
     * 显示恢复的预估信息。
     *
     * @property message 要展示的预估消息
     */
    data class ShowRestoreEstimate(
        val message: String,
    ) : OfficialCloudBackupUiEvent

    /**
     * 显示上传的预估信息。
     *
     * @property message 要展示的预估消息
     */
    data class ShowUploadEstimate(
        val message: String,
    ) : OfficialCloudBackupUiEvent

    /**
     * 显示续费的预估信息。
     *
     * @property storageMonths 要续费的存储月数
     * @property message 要展示的预估消息
     */
    data class ShowRenewEstimate(
        val storageMonths: Int,
        val message: String,
    ) : OfficialCloudBackupUiEvent
}

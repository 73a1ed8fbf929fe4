package com.torlenor.wardrobe.ui.backup

import com.torlenor.wardrobe.data.network.models.CloudBackupStatusResponse

/**
 * 官方云备份的 UI 状态。
 */
data class OfficialCloudBackupUiState(
    /** 云备份状态 */
    val status: CloudBackupStatusResponse? = null,
    /** 当前登录用户的云币余额 */
    val cloudCoinBalance: Int? = null,
    /** 是否正在刷新状态 */
    val isLoading: Boolean = false,
    /** 是否正在创建上传请求 */
    val isPreparingUpload: Boolean = false,
    /** 是否正在上传备份 */
    val isUploading: Boolean = false,
    /** 是否正在估算恢复消耗 */
    val isEstimatingRestore: Boolean = false,
    /** 是否正在执行恢复 */
    val isRestoring: Boolean = false,
    /** 是否正在续费 */
    val isRenewing: Boolean = false,
    /** 是否正在确认云币支付状态 */
    val isVerifyingCloudCoinOrder: Boolean = false,
    /** 待确认的云币订单号 */
    val pendingCloudCoinOrderNo: String? = null,
    /** 操作进度 */
    val progress: Float = 0f,
) {
    /** 是否有耗时操作仍未完成 */
    val isAnyOperationInProgress: Boolean
        get() = isLoading ||
            isPreparingUpload ||
            isUploading ||
            isEstimatingRestore ||
            isRestoring ||
            isRenewing ||
            isVerifyingCloudCoinOrder
}

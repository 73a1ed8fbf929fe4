package com.torlenor.wardrobe.ui.backup

import com.torlenor.wardrobe.data.network.models.CloudBackupRestoreEstimateResponse

/**
 * 待执行的官方云备份恢复请求及其估算结果。
 */
data class PendingCloudBackupRestore(
    val requestNo: String,
    val estimate: CloudBackupRestoreEstimateResponse
)

package com.torlenor.wardrobe.data.cloudbackup

import com.torlenor.wardrobe.data.network.models.CloudBackupUploadEstimateResponse
import java.io.File

/**
 * A backup file made and priced, waiting for uploadPreparedBackup or cancelPreparedUpload.
 */
data class PreparedCloudBackupUpload(
    val backupFile: File,
    val storageMonths: Int,
    val backupSha256: String,
    val estimate: CloudBackupUploadEstimateResponse
)

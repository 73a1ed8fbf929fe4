/*
 * Adapts the cross-platform importer's listener to a plain progress callback. Overall progress is
 * forwarded, a failed table is logged as a warning, and table start and completion events are
 * ignored.
 */
package com.torlenor.wardrobe.data.backup

import com.torlenor.wardrobe.data.backup.crossplatform.AndroidCrossPlatformBackupImporter
import com.torlenor.wardrobe.data.backup.crossplatform.CrossPlatformBackupTable
import com.torlenor.wardrobe.utils.Logger

/**
 * 转发跨平台导入进度并记录导入告警。
 */
internal class CrossPlatformImportProgressListener(
    private val progressCallback: ((Float) -> Unit)?
) : AndroidCrossPlatformBackupImporter.ImportProgressListener {
    override fun onTableImportStart(table: CrossPlatformBackupTable, currentIndex: Int, totalTables: Int) = Unit

    override fun onTableImportComplete(table: CrossPlatformBackupTable, recordCount: Int) = Unit

    override fun onTableImportFailed(table: CrossPlatformBackupTable, error: String) {
        Logger.w("BackupManager", "导入跨端表 ${table.tableName} 失败: $error")
    }

    /**
     * Passed through without rescaling, unlike the stage progress classes. A null callback drops
     * it.
     */
    override fun onOverallProgress(progress: Float) {
        progressCallback?.invoke(progress)
    }
}

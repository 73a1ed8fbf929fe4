package com.torlenor.wardrobe.data.backup.crossplatform

import java.io.File

/**
 * 跨端备份导出器
 */
interface CrossPlatformBackupExporter {
    /**
     * 导出跨端备份到 ZIP 文件
     *
     * @param outputFile 输出的 ZIP 文件路径
     * @param progressCallback 进度回调
     * @return 导出成功返回 Result.success(文件)，失败返回 Result.failure(异常)
     */
    suspend fun exportToZip(
        outputFile: File,
        progressCallback: ((Float) -> Unit)? = null
    ): Result<File>
}

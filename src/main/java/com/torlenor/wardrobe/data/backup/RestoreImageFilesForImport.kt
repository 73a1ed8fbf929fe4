/*
 * Restores images from an extracted import directory, throws IllegalStateException on failure, and
 * stores the image state only when a session is given.
 */
package com.torlenor.wardrobe.data.backup

import com.torlenor.wardrobe.data.backup.BackupManager.RestoreSession

import java.io.File

/**
 * 恢复跨平台导入动作中的图片文件。
 */
internal suspend fun BackupManager.restoreImageFilesForImport(
    extractDir: File,
    restoreSession: RestoreSession?
) {
    val imageResult = restoreImagesOnly(extractDir, true)
    if (imageResult.isError()) {
        throw IllegalStateException(imageResult.getErrorOrNull()?.message ?: "图片文件恢复失败")
    }
    restoreSession?.imageRestoreState = imageResult.getOrNull()
}

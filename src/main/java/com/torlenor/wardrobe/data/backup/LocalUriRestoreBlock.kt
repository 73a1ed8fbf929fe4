/*
 * Copies a backup picked by URI into the imported backup store, then restores it through the
 * manager, reporting progress across the whole 0–1 range. Any exception becomes an error result
 * instead of propagating.
 */
package com.torlenor.wardrobe.data.backup

import android.net.Uri

import com.torlenor.wardrobe.data.webdav.models.WebDAVErrorType
import com.torlenor.wardrobe.data.webdav.models.WebDAVException
import com.torlenor.wardrobe.data.webdav.models.WebDAVResult
import com.torlenor.wardrobe.utils.Logger

internal class LocalUriRestoreBlock(
    private val progressCallback: ((Float) -> Unit)?,
    private val manager: BackupManager,
    private val uri: Uri,
    private val displayName: String
) {
    suspend operator fun invoke(): WebDAVResult<Unit> {
        return try {
            progressCallback?.invoke(0.05f)
            val importedBackup = manager.importedBackupStore.persistBackup(uri, displayName)
            progressCallback?.invoke(0.15f)
            // Restore progress is scaled into 15%–100%, so a restore progress of 0.5 reports
            // 0.575.
            manager.restorePreparedBackup(importedBackup.rawFile) { restoreProgress ->
                progressCallback?.invoke(0.15f + restoreProgress * 0.85f)
            }
        } catch (e: Exception) {
            Logger.e("BackupManager", "导入本地备份失败", e)
            // Failures from either persisting or restoring become an UNKNOWN error with code 0,
            // keeping the original exception as cause.
            WebDAVResult.Error(
                WebDAVException(
                    WebDAVErrorType.UNKNOWN,
                    0,
                    "导入本地备份失败: ${e.message}",
                    e
                )
            )
        }
    }
}

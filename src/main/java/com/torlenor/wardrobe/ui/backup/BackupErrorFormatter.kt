/*
 * Builds one user-facing restore error string: known WebDAV error types get fixed localized
 * reasons, and other errors use their own message.
 */
package com.torlenor.wardrobe.ui.backup

import android.content.Context
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.webdav.models.WebDAVErrorType
import com.torlenor.wardrobe.data.webdav.models.WebDAVException
import com.torlenor.wardrobe.localization.localizedString

/**
 * 把备份恢复失败的异常转成给用户看的文案。
 */
object BackupErrorFormatter {
    fun formatRestoreError(context: Context, error: WebDAVException?): String {
        // A null error gives a null type and falls into the else branch; when neither a mapped
        // type nor a non-blank message yields a reason, the generic failure text is returned
        // instead of the reason template.
        val reason = when (error?.type) {
            WebDAVErrorType.NETWORK_ERROR -> localizedString(context, R.string.behavior_network_connection_failed)
            WebDAVErrorType.AUTHENTICATION_FAILED -> localizedString(context, R.string.behavior_network_authentication_failed)
            WebDAVErrorType.FILE_NOT_FOUND -> localizedString(context, R.string.behavior_network_not_found)
            else -> error?.message?.takeIf { it.isNotBlank() }
        } ?: return localizedString(context, R.string.account_operation_failed)
        return localizedString(context, R.string.account_restore_failed_reason, reason)
    }
}

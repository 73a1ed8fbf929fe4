/*
 * Chooses the title for a cloud-coin ledger entry: a non-blank description is used as is,
 * otherwise the entry reason is mapped to a string resource, and the caller supplies how a
 * resource id becomes text.
 */
package com.torlenor.wardrobe.ui.backup

import androidx.annotation.StringRes
import com.torlenor.wardrobe.R

internal object CloudCoinLedgerTitleMapper {
    fun title(
        entryReason: String?,
        description: String?,
        resolveString: (Int) -> String,
    ): String {
        description?.takeIf { it.isNotBlank() }?.let { return it }
        // An unknown or null reason maps to null, so the title falls back to the generic
        // coin-change string.
        return stringResource(entryReason)?.let(resolveString)
            ?: resolveString(R.string.account_cloud_coin_change)
    }

    @StringRes
    fun stringResource(entryReason: String?): Int? = when (entryReason) {
        "WECHAT_PURCHASE",
        "APPLE_PURCHASE",
        -> R.string.account_coin_purchase

        "CLOUD_BACKUP_UPLOAD" -> R.string.account_backup_upload_charge
        "CLOUD_BACKUP_RESTORE" -> R.string.account_backup_restore_charge
        "CLOUD_BACKUP_RENEW" -> R.string.account_backup_renew_charge
        "CLOUD_BACKUP_REFUND" -> R.string.account_backup_refund
        "AI_TRY_ON" -> R.string.try_on_title
        "AI_TRY_ON_REFUND" -> R.string.account_try_on_refund
        else -> null
    }
}

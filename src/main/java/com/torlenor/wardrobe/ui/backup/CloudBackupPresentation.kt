/*
 * Stateless helpers: one visibility check and one formatter that fills the restore estimate
 * template.
 */
package com.torlenor.wardrobe.ui.backup

import android.content.Context
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.network.models.CloudBackupRestoreEstimateResponse
import com.torlenor.wardrobe.localization.localizedString

/**
 * 官方云备份页面与 ViewModel 共用的展示规则。
 */
object CloudBackupPresentation {
    /** 恢复点数只在恢复计费开启且还有点数时展示。 */
    fun shouldShowRestorePoints(isRestorePricingEnabled: Boolean, remainingPoints: Int): Boolean =
        isRestorePricingEnabled && remainingPoints > 0

    /**
     * Arguments fill the template in order: dedicated points, cloud coins to spend, then the coin
     * balance; the template's placeholders must keep this order.
     */
    fun buildRestoreEstimateMessage(context: Context, estimate: CloudBackupRestoreEstimateResponse): String =
        localizedString(
            context,
            R.string.cloud_restore_estimate,
            estimate.dedicatedPointsToUse,
            estimate.cloudCoinsToUse,
            estimate.balanceCoins
        )
}

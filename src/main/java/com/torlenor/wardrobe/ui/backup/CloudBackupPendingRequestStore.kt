/*
 * Holds in memory the restore estimate awaiting confirmation and a renewal request number, so a
 * retried request sends the same number. A new estimate always gets a fresh number, and the
 * top-level check decides from a server message whether the pending restore must be dropped.
 */
package com.torlenor.wardrobe.ui.backup

import com.torlenor.wardrobe.data.network.models.CloudBackupRestoreEstimateResponse
import java.util.UUID

/**
 * 保存待确认的恢复估算和续费请求号：同一请求重试时沿用同一个 requestNo，服务端据此避免重复扣费。
 */
class CloudBackupPendingRequestStore {
    var restore: PendingCloudBackupRestore? = null
        private set
    private var renewalMonths: Int? = null
    private var renewalNo: String? = null

    fun replaceRestoreEstimate(estimate: CloudBackupRestoreEstimateResponse) {
        restore = PendingCloudBackupRestore(newRequestNo(), estimate)
    }

    fun clearRestore() {
        restore = null
    }

    /** 同一月数复用已有请求号；月数变化时换新号。 */
    fun renewalRequestNo(storageMonths: Int): String {
        val current = renewalNo
        if (current != null && renewalMonths == storageMonths) return current
        // Example: 3 months gives number A, 3 again returns A, 6 gives B and forgets A, and a
        // later 3 gets a new number.
        return newRequestNo().also {
            renewalMonths = storageMonths
            renewalNo = it
        }
    }

    fun clearRenewal() {
        renewalMonths = null
        renewalNo = null
    }

    /**
     * A random UUID with its dashes removed, giving 32 hex characters.
     */
    private fun newRequestNo(): String = UUID.randomUUID().toString().replace("-", "")
}

/** 服务端的这些错误表示这次恢复请求已不可能成功，需要重新估算。 */
internal fun shouldDiscardPendingCloudBackupRestore(message: String): Boolean =
    listOf(
        "恢复请求已过期", "恢复请求号已用于其他备份", "恢复费用已变化", "恢复专用点数余额已变化", "云点余额不足",
        "当前没有云端备份", "云端备份已清理", "云端备份已超过免费保存期", "宽限期免费恢复次数已用完", "本月免费恢复次数已用完"
    ).any { message.contains(it) }

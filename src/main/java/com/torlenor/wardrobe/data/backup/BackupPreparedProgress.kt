/*
 * Maps preparation progress from 0 to 1 onto the 0.10 to 0.80 band of overall progress, so 0.5
 * reports 0.45.
 */
package com.torlenor.wardrobe.data.backup

/**
 * 为备份包准备阶段转发总体进度。
 */
internal class BackupPreparedProgress(
    private val progressCallback: ((Float) -> Unit)?
) : (Float) -> Unit {
    override fun invoke(progress: Float) {
        progressCallback?.invoke(0.10f + progress * 0.70f)
    }
}

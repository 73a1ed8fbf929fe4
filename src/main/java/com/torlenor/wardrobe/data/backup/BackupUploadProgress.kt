/*
 * Maps upload progress onto the final 0.85 to 1.0 band of overall progress, so 0.5 reports 0.925.
 */
package com.torlenor.wardrobe.data.backup

/**
 * 为上传阶段转发总体进度。
 */
internal class BackupUploadProgress(
    private val progressCallback: ((Float) -> Unit)?
) : (Float) -> Unit {
    override fun invoke(progress: Float) {
        progressCallback?.invoke(0.85f + progress * 0.15f)
    }
}

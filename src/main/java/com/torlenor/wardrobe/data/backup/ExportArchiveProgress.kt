/*
 * Maps export archive progress onto the 0.05 to 0.85 band of overall progress, so 0.5 reports
 * 0.45.
 */
package com.torlenor.wardrobe.data.backup

/**
 * 为导出压缩阶段报告总体进度。
 */
internal class ExportArchiveProgress(
    private val progressCallback: ((Float) -> Unit)?
) : (Float) -> Unit {
    override fun invoke(progress: Float) {
        progressCallback?.invoke(0.05f + progress * 0.80f)
    }
}

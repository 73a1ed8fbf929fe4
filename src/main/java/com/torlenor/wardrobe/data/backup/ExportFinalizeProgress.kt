/*
 * Maps finalization progress onto the last 0.88 to 1.0 band, so 0.5 reports 0.94.
 */
package com.torlenor.wardrobe.data.backup

/**
 * 为导出最终化动作报告总体进度。
 */
internal class ExportFinalizeProgress(
    private val progressCallback: ((Float) -> Unit)?
) : (Float) -> Unit {
    override fun invoke(progress: Float) {
        progressCallback?.invoke(0.88f + progress * 0.12f)
    }
}

package com.torlenor.wardrobe.data.backup

// Maps restore progress into the upper half of the overall range
internal class RestoreHalfProgress(
    private val progressCallback: ((Float) -> Unit)?
) : (Float) -> Unit {
    override fun invoke(progress: Float) {
        // Example: progress 0.4 reports 0.5 + 0.2 = 0.7 overall.
        progressCallback?.invoke(0.5f + progress * 0.5f)
    }
}

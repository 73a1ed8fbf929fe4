package com.torlenor.wardrobe.data.backup

// Maps import progress into the 68%–82% part of the overall range
internal class ImportResultProgress(
    private val progressCallback: ((Float) -> Unit)?
) : (Float) -> Unit {
    override fun invoke(progress: Float) {
        // Example: progress 0.5 reports 0.68 + 0.07 = 0.75 overall.
        progressCallback?.invoke(0.68f + progress * 0.14f)
    }
}

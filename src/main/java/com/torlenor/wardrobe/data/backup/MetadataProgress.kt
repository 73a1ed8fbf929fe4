package com.torlenor.wardrobe.data.backup

// Maps metadata progress into the 5%–60% part of the overall range
internal class MetadataProgress(
    private val progressCallback: ((Float) -> Unit)?
) : (Float) -> Unit {
    override fun invoke(progress: Float) {
        // Example: progress 1.0 reports 0.05 + 0.55 = 0.60 overall.
        progressCallback?.invoke(0.05f + progress * 0.55f)
    }
}

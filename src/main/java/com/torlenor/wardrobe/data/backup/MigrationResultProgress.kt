package com.torlenor.wardrobe.data.backup

// Maps migration progress into the 68%–82% part of the overall range
internal class MigrationResultProgress(
    private val progressCallback: ((Float) -> Unit)?
) : (Float) -> Unit {
    override fun invoke(progress: Float) {
        // Same band as import progress; example: 0.5 reports 0.75 overall.
        progressCallback?.invoke(0.68f + progress * 0.14f)
    }
}

package com.torlenor.wardrobe.data.backup.crossplatform

// Maps compression progress onto the last 32% of the overall export progress.
private class ProgressScaler(
    private val progressCallback: ((Float) -> Unit)?
) : (Float) -> Unit {
    override fun invoke(progress: Float) {
        // Progress 0 maps to 0.68 and 1 maps to 1.0, so 0.5 reports 0.84.
        progressCallback?.invoke(0.68f + progress * 0.32f)
    }
}

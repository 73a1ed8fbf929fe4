package com.torlenor.wardrobe.data.backup

// Maps download progress into the 10%–50% part of the overall range
internal class DownloadResultProgress(
    private val progressCallback: ((Float) -> Unit)?
) : (Float) -> Unit {
    override fun invoke(downloadProgress: Float) {
        // Example: download progress 0.5 reports 0.1 + 0.2 = 0.3 overall.
        progressCallback?.invoke(0.1f + downloadProgress * 0.4f)
    }
}

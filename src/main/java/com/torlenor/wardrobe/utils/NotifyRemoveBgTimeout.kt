/*
 * Reports a local background-removal timeout to an optional progress callback on the main
 * dispatcher.
 */
package com.torlenor.wardrobe.utils

import android.content.Context
import com.torlenor.wardrobe.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 通知本地抠图超时
 */
internal suspend fun notifyRemoveBgTimeout(progressCallback: ((String) -> Unit)?, context: Context) {
    withContext(Dispatchers.Main) {
        // Shares its string resource with notifyNetworkTimeout, so both timeouts show the same
        // text.
        progressCallback?.invoke(context.getString(R.string.review_image_processing_timeout_original))
    }
}

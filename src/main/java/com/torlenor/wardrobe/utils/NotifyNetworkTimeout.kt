/*
 * Passes a timeout message from string resources to an optional progress callback on the main
 * dispatcher.
 */
package com.torlenor.wardrobe.utils

import android.content.Context
import com.torlenor.wardrobe.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 通知网络超时
 */
internal suspend fun notifyNetworkTimeout(progressCallback: ((String) -> Unit)?, context: Context) {
    // Switching to Dispatchers.Main lets callers invoke this from a background coroutine.
    withContext(Dispatchers.Main) {
        progressCallback?.invoke(context.getString(R.string.review_image_processing_timeout_original))
    }
}

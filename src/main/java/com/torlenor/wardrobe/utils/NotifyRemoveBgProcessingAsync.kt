/*
 * Sends the same message with the same dispatching as notifyRemoveBgProcessing;
 * removeBackgroundWithProgress calls this variant.
 */
package com.torlenor.wardrobe.utils

import android.content.Context
import com.torlenor.wardrobe.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 通知正在处理图片（异步版本）
 */
internal suspend fun notifyRemoveBgProcessingAsync(
    progressCallback: ((String) -> Unit)?,
    context: Context
) {
    withContext(Dispatchers.Main) {
        // The safe call skips context.getString entirely when the callback is null.
        progressCallback?.invoke(context.getString(R.string.item_flow_processing_images))
    }
}

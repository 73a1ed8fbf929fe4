/*
 * Passes the processing-images message to an optional progress callback on the main dispatcher.
 */
package com.torlenor.wardrobe.utils

import android.content.Context
import com.torlenor.wardrobe.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 通知正在处理图片
 */
internal suspend fun notifyRemoveBgProcessing(
    progressCallback: ((String) -> Unit)?,
    context: Context
) {
    withContext(Dispatchers.Main) {
        // With a null callback, this only switches dispatchers.
        progressCallback?.invoke(context.getString(R.string.item_flow_processing_images))
    }
}

/*
 * Passes the processed bitmap to the completion callback on the main dispatcher.
 */
package com.torlenor.wardrobe.utils

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 通知原图完成
 */
internal suspend fun notifyOriginImgCompletion(
    completion: (Bitmap) -> Unit,
    processedImage: Bitmap
) {
    // withContext suspends until the callback returns, then the caller resumes.
    withContext(Dispatchers.Main) {
        completion(processedImage)
    }
}

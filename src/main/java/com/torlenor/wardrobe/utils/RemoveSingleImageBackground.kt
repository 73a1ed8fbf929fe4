/*
 * Runs one bitmap through BackgroundRemovalUtil.processImage, falls back to the original on any
 * Throwable, and passes the result to completion on the main thread.
 */
package com.torlenor.wardrobe.utils

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Remove background from single image
 */
suspend fun removeSingleImageBackground(
    originImage: Bitmap,
    completion: (Bitmap) -> Unit
) {
    val resultImage = try {
        BackgroundRemovalUtil.processImage(originImage)
    } catch (e: Throwable) {
        Logger.e("BackgroundRemovalUtil", "单张图片抠图处理失败", e)
        originImage
    }

    withContext(Dispatchers.Main) {
        completion(resultImage)
    }
}

/*
 * Runs each bitmap through BackgroundRemovalUtil.processImage in order, then hands the results to
 * completion on the main thread.
 */
package com.torlenor.wardrobe.utils

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 从图片数组中移除背景
 */
suspend fun removeBackgroundFromImages(
    originImages: List<Bitmap>,
    completion: (List<Bitmap>) -> Unit
) {
    try {
        val mutableArray = mutableListOf<Bitmap>()
        for (originImage in originImages) {
            // A failing image falls back to its original, so the output keeps the input's size and
            // order.
            val returnImage = try {
                BackgroundRemovalUtil.processImage(originImage)
            } catch (e: Throwable) {
                Logger.e("BackgroundRemovalUtil", "批量图片中的单张抠图失败，回退原图", e)
                originImage
            }
            mutableArray.add(returnImage)
        }

        withContext(Dispatchers.Main) {
            completion(mutableArray)
        }
    } finally {
        // Released only for batches above one, so an empty or one-image list leaves the engine
        // loaded.
        if (originImages.size > 1) {
            BackgroundRemovalUtil.releaseLocalEngine()
        }
    }
}

/*
 * Loads one image of a multi-pick through the helper with a 1280 argument. It returns null on any
 * Exception or OutOfMemoryError.
 */
package com.torlenor.wardrobe.utils

import android.graphics.Bitmap
import android.net.Uri

internal suspend fun loadMultipleImageBitmap(helper: ImagePickerHelper, uri: Uri, index: Int): Bitmap? {
    return try {
        helper.loadAndCompressBitmapFromUri(uri, 1280)
    } catch (e: Exception) {
        // The index is zero-based, so index 0 is logged as image 1.
        Logger.e("ImagePickerHelper", "❌ 第 ${index + 1} 张图片处理异常", e)
        null
    } catch (e: OutOfMemoryError) {
        Logger.e("ImagePickerHelper", "❌ 第 ${index + 1} 张图片处理内存不足", e)
        null
    }
}

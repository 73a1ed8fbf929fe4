/*
 * Loads a Uri into a bitmap and reports the result through the callback. It passes null when
 * loading yields nothing or throws an Exception.
 */
package com.torlenor.wardrobe.utils

import android.graphics.Bitmap
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun processImageUri(helper: ImagePickerHelper, uri: Uri, callback: (Bitmap?) -> Unit) {
    try {
        // Only the load runs on Dispatchers.IO; the callback runs back on the caller's dispatcher.
        val bitmap = withContext(Dispatchers.IO) { helper.loadAndCompressBitmapFromUri(uri) }
        if (bitmap != null) {
            callback(bitmap)
        } else {
            Logger.w("ImagePickerHelper", "⚠️ 从URI获取Bitmap失败")
            callback(null)
        }
    } catch (e: Exception) {
        Logger.e("ImagePickerHelper", "❌ 处理URI转Bitmap异常", e)
        callback(null)
    }
}

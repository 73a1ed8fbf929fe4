/*
 * Compresses the image at a URI to fit within 1920 by 1920 and hands the bitmap to the callback on
 * the main thread, or null if anything throws; invoke is suspend, so the caller's dispatcher runs
 * the compression and only the callback hop is forced onto Main.
 */
package com.torlenor.wardrobe.utils

import android.graphics.Bitmap
import android.net.Uri
import androidx.fragment.app.Fragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 将 URI 转为压缩 Bitmap 并在主线程回调，失败时回调 null */
private class ConvertUriToBitmapTask(
    private val fragment: Fragment,
    private val uri: Uri,
    private val callback: (Bitmap?) -> Unit
) {
    suspend operator fun invoke() {
        try {
            // requireContext throws when the fragment is detached, which lands in the catch and
            // yields a null callback.
            val context = fragment.requireContext()
            val bitmap = com.torlenor.wardrobe.utils.ImageUtils.compressImage(
                context,
                uri,
                maxWidth = 1920,
                maxHeight = 1920,
                targetSizeBytes = 0L,
            )
            withContext(Dispatchers.Main) {
                callback(bitmap)
            }
        } catch (e: Exception) {
            Logger.e("ImagePickerHelper", "❌ 从URI获取Bitmap失败", e)
            withContext(Dispatchers.Main) {
                callback(null)
            }
        }
    }
}

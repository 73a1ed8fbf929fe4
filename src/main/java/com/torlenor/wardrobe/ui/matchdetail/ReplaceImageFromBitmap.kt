/*
 * Writes a bitmap to a temp file, frees the bitmap, then applies or reports the result on the main
 * thread.
 */
package com.torlenor.wardrobe.ui.matchdetail

import android.graphics.Bitmap
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.TempFileManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun MatchDetailFragment.replaceImageFromBitmap(bitmap: Bitmap) {
    try {
        val tempFilePath = TempFileManager.createTempImageFile(
            requireContext(),
            bitmap,
            "match_replaced_image"
        )
        // The bitmap is recycled on both the success and failure paths, so callers must not use it
        // after this call.
        bitmap.recycle()

        // The follow-up calls show toasts and update the fragment, so they run on the main
        // dispatcher.
        withContext(Dispatchers.Main) {
            applyReplacedImage(tempFilePath)
        }
    } catch (e: Exception) {
        Logger.e("MatchDetailFragment", "处理替换图片失败", e)
        bitmap.recycle()
        withContext(Dispatchers.Main) {
            showImageProcessingFailed()
        }
    }
}

/*
 * Writes each provided bitmap to its own temporary PNG in the cache directory and checks that the
 * file reads back as an image. Every created file is added to the caller's list, and the bitmaps
 * can optionally be recycled.
 */
package com.torlenor.wardrobe.utils

import android.graphics.Bitmap
import java.io.File

private suspend fun ItemCreationDraftStore.stageExtraImages(
    imageCount: Int,
    bitmapProvider: suspend (Int) -> Bitmap,
    stagedFiles: MutableList<File>,
    recycleProvidedBitmaps: Boolean,
) {
    repeat(times = imageCount) { index: Int ->
        val bitmap: Bitmap = bitmapProvider(index)
        try {
            require(value = bitmap.width > 0 && bitmap.height > 0 && !bitmap.isRecycled) {
                "附图无效"
            }
            val source: File = File.createTempFile(
                "item_creation_extra_",
                ".png",
                context.cacheDir,
            )
            // The file is listed before writing. A file that fails is deleted but stays in the
            // list.
            stagedFiles += source
            val written: Boolean = try {
                fileOperations.writeBitmap(
                    bitmap = bitmap,
                    target = source
                )
            } catch (exception: Throwable) {
                fileOperations.delete(file = source)
                throw exception
            }
            if (!written || !isReadableImage(source)) {
                fileOperations.delete(file = source)
                throw IllegalStateException("草稿附图写入失败")
            }
        } finally {
            // This runs on success or failure, so the bitmap is recycled even when validation or
            // writing throws.
            if (recycleProvidedBitmaps && !bitmap.isRecycled) {
                bitmap.recycle()
            }
        }
    }
}

/*
 * Handles each selected bitmap in turn. It shows the bitmap on the main thread, writes it to a
 * temp file, optionally runs background removal, and writes the result to a second temp file.
 * Paths are added to the caller's two lists in step, so index i in both lists refers to the same
 * image. Any cutout failure, including running out of memory, falls back to the original bitmap. A
 * failed file write throws IOException and ends the loop, leaving only the paths added so far.
 */
package com.torlenor.wardrobe.ui.wardrobe

import android.content.Context
import android.graphics.Bitmap
import com.torlenor.wardrobe.utils.BackgroundRemovalUtil
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.TempFileManager
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun WardrobeFragment.createTempImagePathsForSelectedImages(
    originalImages: List<Bitmap>,
    originalImagePaths: ArrayList<String>,
    processedImagePaths: ArrayList<String>,
    appContext: Context,
    skipAutomaticCutout: Boolean,
    cutoutContext: Context
): Pair<ArrayList<String>, ArrayList<String>> {
    // Images are handled one after another, and withContext suspends until the preview update on
    // the main thread has finished before that image is saved.
    originalImages.forEachIndexed { index, originalImage ->
        withContext(Dispatchers.Main) {
            showOriginalImage(index, originalImages)
        }

        val originalImagePath = TempFileManager.createTempImageFile(appContext, originalImage, "original_$index")
            ?: throw IOException("原始图片保存失败")
        originalImagePaths.add(originalImagePath)

        // Starts as the original bitmap, so skipping cutout or any cutout failure saves the
        // unmodified image as the processed copy.
        var processedImage = originalImage
        var outOfMemoryError: OutOfMemoryError? = null
        var automaticProcessingError: Exception? = null
        if (!skipAutomaticCutout) {
            try {
                processedImage = BackgroundRemovalUtil.processImage(
                    originalImage,
                    cutoutContext,
                    processedImageCallback(index, originalImages)
                )
            } catch (e: OutOfMemoryError) {
                // OutOfMemoryError is an Error, not an Exception, so it needs its own catch.
                // Without it, the general catch below would not stop it.
                outOfMemoryError = e
            } catch (e: Exception) {
                automaticProcessingError = e
            }
        }
        if (outOfMemoryError != null) {
            Logger.e("WardrobeFragment", "第 ${index + 1} 张抠图内存不足，使用原图", outOfMemoryError)
            processedImage = originalImage
        } else if (automaticProcessingError != null) {
            Logger.w("WardrobeFragment", "第 ${index + 1} 张抠图失败，使用原图", automaticProcessingError)
            processedImage = originalImage
        }

        val processedImagePath =
            TempFileManager.createTempImageFile(appContext, processedImage, "processed_$index")
                ?: throw IOException("处理后图片保存失败")
        processedImagePaths.add(processedImagePath)

        // 临时文件已写入，原图与处理结果不再由当前流程使用
        recycleBitmapsOnce(listOf(originalImage), listOf(processedImage))
    }

    return Pair(originalImagePaths, processedImagePaths)
}

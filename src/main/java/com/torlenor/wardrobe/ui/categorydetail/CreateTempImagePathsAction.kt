/*
 * Saves each bitmap as two temp image files, an original and a processed copy, and returns both
 * path lists. For each image it updates the fragment's status text on the main thread and writes
 * the original. It then runs a background cutout unless that is skipped, falling back to the
 * source bitmap if the cutout fails, writes the result and hands both bitmaps back for recycling.
 * The lists passed in are appended to in place and returned as the same instances, so earlier
 * entries stay if a later save throws.
 */
package com.torlenor.wardrobe.ui.categorydetail

import android.content.Context
import android.graphics.Bitmap

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.utils.BackgroundRemovalUtil
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.TempFileManager

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CreateTempImagePathsAction(
    private val images: List<Bitmap>,
    private val originalImagePaths: ArrayList<String>,
    private val processedImagePaths: ArrayList<String>,
    private val appContext: Context,
    private val fragment: CategoryDetailFragment,
    private val skipAutomaticCutout: Boolean,
    private val cutoutContext: Context
) {
    suspend operator fun invoke(): Pair<ArrayList<String>, ArrayList<String>> {
        images.forEachIndexed { index, sourceBitmap ->
            withContext(Dispatchers.Main) {
                // The index is zero-based, so with three images the first status shows 1 of 3.
                fragment.updateCameraStatusText(
                    fragment.getString(
                        R.string.camera_status_creating_temp_images,
                        index + 1,
                        images.size
                    )
                )
            }
            // A null path aborts the whole run with an IOException, and later images are left
            // unprocessed.
            val savedOriginalPath = TempFileManager.createTempImageFile(
                context = appContext,
                bitmap = sourceBitmap,
                prefix = "original_$index"
            ) ?: throw IOException(
                fragment.getString(R.string.item_flow_original_image_save_failed)
            )
            originalImagePaths.add(savedOriginalPath)

            val outputBitmap = if (skipAutomaticCutout) {
                sourceBitmap
            } else {
                // OutOfMemoryError is not an Exception, so it needs its own catch; either failure
                // only drops the cutout for this image, which then reuses the source bitmap.
                try {
                    BackgroundRemovalUtil.processImage(
                        sourceBitmap,
                        cutoutContext
                    ) { progressMessage ->
                        fragment.updateCameraStatusText("${index + 1}/${images.size} $progressMessage")
                    }
                } catch (e: OutOfMemoryError) {
                    Logger.e("CategoryDetailFragment", "第 ${index + 1} 张抠图内存不足，使用原图", e)
                    sourceBitmap
                } catch (e: Exception) {
                    Logger.w("CategoryDetailFragment", "第 ${index + 1} 张抠图失败，使用原图", e)
                    sourceBitmap
                }
            }
            val savedProcessedPath = TempFileManager.createTempImageFile(
                context = appContext,
                bitmap = outputBitmap,
                prefix = "processed_$index"
            ) ?: throw IOException(
                fragment.getString(R.string.item_flow_processed_image_save_failed)
            )
            processedImagePaths.add(savedProcessedPath)
            // Recycling waits until both files are written; when the cutout was skipped or failed,
            // source and output are the same bitmap.
            fragment.recycleBitmapsOnce(listOf(sourceBitmap), listOf(outputBitmap))
        }
        return originalImagePaths to processedImagePaths
    }
}

/*
 * Imports picked images one at a time: each URI is decoded into a bitmap, saved as an original
 * temp file, optionally run through background removal, and saved again as a processed temp file.
 * Paths go into the two caller-supplied lists in step, so after success both hold one entry per
 * URI in URI order. A decode or save failure stops the loop and propagates to the caller.
 */
package com.torlenor.wardrobe.ui.categorydetail

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.utils.BackgroundRemovalUtil
import com.torlenor.wardrobe.utils.ImageUtils
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.TempFileManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class UriImageImporter(
    private val imageUris: List<Uri>,
    private val originalImagePaths: ArrayList<String>,
    private val processedImagePaths: ArrayList<String>,
    private val appContext: Context,
    private val fragment: CategoryDetailFragment,
    private val skipAutomaticCutout: Boolean,
    private val cutoutContext: Context
) {

    /**
     * Must be called from a coroutine; only the dialog update switches to Main, while decoding,
     * saving and cutout run on the caller's dispatcher.
     */
    suspend fun importImages(): Pair<ArrayList<String>, ArrayList<String>> {
        imageUris.forEachIndexed { index, uri ->
            withContext(Dispatchers.Main) {
                // For example, index 1 of three URIs shows 2 and 3.
                fragment.progressDialog?.setMessage(fragment.getString(R.string.item_flow_processing_image_progress, index + 1, imageUris.size))
            }
            // A null result aborts the whole import before the try block, so there is no bitmap to
            // recycle yet.
            val original = ImageUtils.compressImage(appContext, uri, 1280, 1280, 0L)
                ?: throw java.io.IOException(fragment.getString(R.string.item_flow_image_decode_failed))
            try {
                val originalPath = TempFileManager.createTempImageFile(
                    appContext,
                    original,
                    "original_$index"
                ) ?: throw java.io.IOException(fragment.getString(R.string.item_flow_original_image_save_failed))
                // This path is added before the processed file exists, so a later failure leaves
                // originalImagePaths one entry longer than processedImagePaths.
                originalImagePaths.add(originalPath)

                // With cutout skipped, processed is the very same bitmap object as original.
                val processed = if (skipAutomaticCutout) {
                    original
                } else {
                    removeBackground(original, index)
                }
                val processedPath = TempFileManager.createTempImageFile(
                    appContext,
                    processed,
                    "processed_$index"
                ) ?: throw java.io.IOException(fragment.getString(R.string.item_flow_processed_image_save_failed))
                processedImagePaths.add(processedPath)
                // On that path, and when removeBackground falls back, both lists passed here hold
                // the same bitmap.
                fragment.recycleBitmapsOnce(listOf(original), listOf(processed))
            } catch (e: Exception) {
                // Only original is handed over here, then the error is rethrown unchanged.
                fragment.recycleBitmapsOnce(listOf(original))
                throw e
            } catch (e: OutOfMemoryError) {
                fragment.recycleBitmapsOnce(listOf(original))
                throw e
            }
        }
        // Returns the same list objects given to the constructor, so the caller's lists already
        // hold these paths.
        return originalImagePaths to processedImagePaths
    }

    // Falls back to the original bitmap when background removal fails or runs out of memory.
    private suspend fun removeBackground(original: Bitmap, index: Int): Bitmap {
        return try {
            // The progress value is ignored; each callback just resets the same per-image message.
            BackgroundRemovalUtil.processImage(original, cutoutContext) { progress ->
                fragment.progressDialog?.setMessage(
                    fragment.getString(R.string.item_flow_processing_image_progress, index + 1, imageUris.size)
                )
            }
        } catch (e: Exception) {
            Logger.w("CategoryDetailFragment", "第 ${index + 1} 张抠图失败，使用原图", e)
            // The fallback returns the input bitmap itself, not a copy.
            original
        } catch (e: OutOfMemoryError) {
            Logger.e("CategoryDetailFragment", "第 ${index + 1} 张抠图内存不足，使用原图", e)
            original
        }
    }
}

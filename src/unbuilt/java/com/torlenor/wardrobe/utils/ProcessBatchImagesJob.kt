/*
 * Removes backgrounds from a batch of bitmaps and passes a list to completion on the main thread.
 * The list holds the originals if auto cutout is off or processing fails, and the processed images
 * otherwise. Exceptions and out-of-memory errors call errorCallback before completion. Batches of
 * more than one image release the local engine afterwards.
 */
package com.torlenor.wardrobe.utils

import android.content.Context
import android.graphics.Bitmap
import com.torlenor.wardrobe.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ProcessBatchImagesJob(
    private val originImages: List<Bitmap>,
    private val context: Context,
    private val progressCallback: (String) -> Unit,
    private val completion: (List<Bitmap>) -> Unit,
    private val errorCallback: (String) -> Unit
) {
    suspend fun run() {
        try {
            val settings = BackgroundRemovalUtil.readSettings()
            // When auto cutout is disabled, the originals pass through unchanged, and the finally
            // block still runs after this early return.
            if (!settings.autoCutoutEnabled) {
                withContext(Dispatchers.Main) {
                    completion(originImages)
                }
                return
            }

            // 批量图片逐张处理，同时捕获OOM
            val processedImages = BackgroundRemovalUtil.processImagesIndividually(
                originImages,
                context,
                settings,
                progressCallback
            )
            withContext(Dispatchers.Main) {
                completion(processedImages)
            }
        } catch (e: Exception) {
            Logger.e("BackgroundRemovalUtil", "批量图片处理失败，返回原图列表", e)
            withContext(Dispatchers.Main) {
                errorCallback(context.getString(R.string.background_removal_error))
                completion(originImages)
            }
        } catch (e: OutOfMemoryError) {
            Logger.e("BackgroundRemovalUtil", "批量图片处理内存不足，返回原图列表", e)
            withContext(Dispatchers.Main) {
                errorCallback(context.getString(R.string.background_removal_error))
                completion(originImages)
            }
        } finally {
            // 处理多张图片后释放本地引擎
            if (originImages.size > 1) {
                BackgroundRemovalUtil.releaseLocalEngine()
            }
        }
    }

}

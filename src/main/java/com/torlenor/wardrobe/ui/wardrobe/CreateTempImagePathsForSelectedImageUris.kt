/*
 * Turns picked images into pairs of temp file paths, one for the original image and one for its
 * background-removed version, with the work running on the IO dispatcher. For each image, the code
 * shows a progress message on Main, then gets a bitmap, saves the original, optionally runs the
 * cutout, and saves the result. Paths are appended in input order, so index i of both lists refers
 * to the same image. A failed decode or save throws and stops the loop, and paths added before
 * that stay in the lists.
 */
package com.torlenor.wardrobe.ui.wardrobe

import android.graphics.Bitmap
import android.net.Uri
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.utils.BackgroundRemovalUtil
import com.torlenor.wardrobe.utils.ImageUtils
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.TempFileManager
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 处理所有图片（在协程中）
 */
internal suspend fun createTempImagePathsForSelectedImageUris(
    imageUris: List<Uri>,
    originalImagePaths: ArrayList<String>,
    processedImagePaths: ArrayList<String>,
    appContext: android.content.Context,
    skipAutomaticCutout: Boolean,
    cutoutContext: android.content.Context,
    fragment: WardrobeFragment
): Pair<ArrayList<String>, ArrayList<String>> = withContext(Dispatchers.IO) {
    // Progress is shown one-based: for 3 URIs, the first pass shows 1 of 3. The dialog update
    // switches to Main because views must be touched on the main thread.
    imageUris.forEachIndexed { index, uri ->
        // 在 Main 线程更新 UI
        withContext(Dispatchers.Main) {
            fragment.progressDialog?.setMessage(
                fragment.getString(R.string.remaining_processing_image_progress, index + 1, imageUris.size)
            )
        }
        
        // 到这里所有从 Uri 到位图，再到抠图 / 压缩 / 写入临时文件的环节都会触发磁盘读写，放到 IO 线程。
        // 加载并压缩原始图片（在后台线程），限制大小为 1280x1280 以避免内存问题
        val original = ImageUtils.compressImage(appContext, uri, 1280, 1280, 0L)
            ?: throw IOException("图片解码失败")
        
        // This try covers everything after a successful decode, so the decoded bitmap is recycled
        // on any failure before the error is rethrown.
        try {
            val originalPath = TempFileManager.createTempImageFile(appContext, original, "original_$index") 
                ?: throw IOException("原始图片保存失败")
            originalImagePaths.add(originalPath)
            
            // 对图片进行抠图处理（如果启用）
            val processed = if (!skipAutomaticCutout) {
                // Cutout errors, including OutOfMemoryError, only downgrade this image to its
                // original; saving the processed file still goes ahead.
                try {
                    BackgroundRemovalUtil.processImage(original, cutoutContext) {
                        // 抠图进度回调：刷新当前图片的处理进度
                        fragment.progressDialog?.setMessage(
                            fragment.getString(R.string.remaining_processing_image_progress, index + 1, imageUris.size)
                        )
                    }
                } catch (e: Exception) {
                    // 抠图失败，使用原图（降级处理）
                    Logger.w("WardrobeFragment", "第 ${index + 1} 张抠图失败，使用原图", e)
                    original
                } catch (e: OutOfMemoryError) {
                    // 内存不足，使用原图
                    Logger.e("WardrobeFragment", "第 ${index + 1} 张抠图内存不足，使用原图", e)
                    original
                }
            } else {
                // 不进行抠图，直接使用原图
                original
            }
            
            // The index suffix pairs original_i with processed_i, keeping file names aligned with
            // list positions.
            val processedPath = TempFileManager.createTempImageFile(appContext, processed, "processed_$index")
                ?: throw IOException("处理后图片保存失败")
            processedImagePaths.add(processedPath)
            
            // 释放本次循环的位图内存，避免在处理大量图片时内存泄漏
            // 注意：processed 可能和 original 是同一个对象，需要避免重复回收
            fragment.recycleBitmapsOnce(listOf(original), listOf(processed))
        } catch (e: Exception) {
            // 发生异常时，释放本次的原图
            fragment.recycleBitmapsOnce(listOf(original))
            // Rethrowing ends the whole loop; the temp files already written are not deleted here.
            throw e
        } catch (e: OutOfMemoryError) {
            // 内存不足时，释放本次的原图
            fragment.recycleBitmapsOnce(listOf(original))
            throw e
        }
    }
    // Returns the same list objects the caller passed in.
    Pair(originalImagePaths, processedImagePaths)
}

/**
 * 抠图并保存所有图片到临时文件（在协程中）
 */
internal suspend fun WardrobeFragment.createTempImagePathsForSelectedImages(
    originalImages: List<Bitmap>
): Pair<ArrayList<String>, ArrayList<String>> = withContext(Dispatchers.IO) {
    val originalPaths = ArrayList<String>()
    val processedPaths = ArrayList<String>()
    
    // Unlike the URI version, a cutout failure here propagates, and this function never recycles
    // the input bitmaps.
    originalImages.forEachIndexed { index, original ->
        withContext(Dispatchers.Main) {
            progressDialog?.setMessage(getString(R.string.remaining_processing_image_progress, index + 1, originalImages.size))
        }
        
        // requireContext throws if the fragment is no longer attached while this runs.
        val originalPath = TempFileManager.createTempImageFile(requireContext(), original, "original_$index")
            ?: throw IOException(getString(R.string.original_image_save_failed))
        originalPaths.add(originalPath)
        
        val processedImage = BackgroundRemovalUtil.processImage(original, requireContext()) {
            // 抠图进度回调：刷新当前图片的处理进度
            progressDialog?.setMessage(getString(R.string.remaining_processing_image_progress, index + 1, originalImages.size))
        }
        val processedPath = TempFileManager.createTempImageFile(requireContext(), processedImage, "processed_$index")
            ?: throw IOException(getString(R.string.processed_image_save_failed))
        processedPaths.add(processedPath)
    }
    // Both lists are created fresh for each call.
    Pair(originalPaths, processedPaths)
}

/*
 * Supplies a thumbnail bitmap for a named image: an existing thumbnail file is decoded and
 * returned, otherwise the original is decoded, scaled down to fit 300 by 400, written to the
 * thumbnail path in a format picked from the extension, and returned. ImagePathManager supplies
 * every file location, and the public suspend functions run their work on the IO dispatcher.
 * preGenerateThumbnails runs getOrCreateThumbnail over a list and frees each result.
 * cleanInvalidThumbnails maps each thumbnail file name back to an original name and deletes
 * thumbnails whose original is reported missing. No state is kept in memory; the files on disk are
 * the only cache.
 */
package com.torlenor.wardrobe.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 缩略图管理工具类
 * 负责缩略图的生成、存储和清理
 */
object ThumbnailManager {

    private const val TAG = "ThumbnailManager"

    // 缩略图配置参数
    private const val THUMBNAIL_MAX_WIDTH = 300
    private const val THUMBNAIL_MAX_HEIGHT = 400
    private const val THUMBNAIL_QUALITY = 85

    /**
     * 获取或生成缩略图
     */
    suspend fun getOrCreateThumbnail(context: Context, imgName: String?): Bitmap? = withContext(Dispatchers.IO) {
        // A null or empty name returns null before any path is looked up.
        if (imgName.isNullOrEmpty()) {
            Logger.w(TAG, "图片名为空，无法生成缩略图")
            return@withContext null
        }

        try {
            // 先检查是否已存在缩略图
            val thumbnailFile = ImagePathManager.getThumbnailImageFile(context, imgName)
            // An existing thumbnail is decoded and returned as it is, without comparing it to the
            // original.
            if (thumbnailFile != null && thumbnailFile.exists()) {
                return@withContext loadThumbnailFromFile(thumbnailFile)
            }

            // 缩略图不存在，需要生成
            val originalFile = ImagePathManager.getOriginalImageFile(context, imgName)
            if (originalFile != null && originalFile.exists()) {
                return@withContext generateThumbnail(originalFile, thumbnailFile!!, imgName)
            } else {
                Logger.w(TAG, "原图不存在，无法生成缩略图: $imgName")
                return@withContext null
            }
        } catch (e: Exception) {
            // Any exception is logged and turned into null, so callers only ever see a bitmap or
            // null.
            Logger.e(TAG, "获取或生成缩略图失败: $imgName", e)
            return@withContext null
        }
    }

    /**
     * 生成缩略图
     */
    private suspend fun generateThumbnail(originalFile: File, thumbnailFile: File, imgName: String): Bitmap? {
        return withContext(Dispatchers.IO) {
            try {
                // 读取原图
                val originalBitmap = loadBitmapFromFile(originalFile)
                // BitmapFactory.decodeStream gives null for data it cannot decode, which ends
                // generation here.
                if (originalBitmap == null) {
                    Logger.e(TAG, "无法读取原图: $imgName")
                    return@withContext null
                }

                // 压缩生成缩略图
                val thumbnailBitmap = compressBitmap(originalBitmap, THUMBNAIL_MAX_WIDTH, THUMBNAIL_MAX_HEIGHT)
                val imageFormat = getImageFormat(originalFile, imgName)
                // 保存缩略图
                if (saveBitmapToFile(thumbnailBitmap, thumbnailFile, imageFormat)) {
                    return@withContext thumbnailBitmap
                } else {
                    Logger.e(TAG, "缩略图保存失败: $imgName")
                    thumbnailBitmap.recycle()
                    return@withContext null
                }
            } catch (e: Exception) {
                Logger.e(TAG, "生成缩略图时发生错误: $imgName", e)
                return@withContext null
            }
        }
    }

    /**
     * 从文件加载Bitmap
     */
    private fun loadBitmapFromFile(file: File): Bitmap? {
        return try {
            FileInputStream(file).use { inputStream ->
                BitmapFactory.decodeStream(inputStream)
            }
        } catch (e: Exception) {
            Logger.e(TAG, "从文件加载图片失败: ${file.name}", e)
            null
        }
    }

    /**
     * 从缩略图文件加载Bitmap
     */
    private fun loadThumbnailFromFile(thumbnailFile: File): Bitmap? {
        return try {
            FileInputStream(thumbnailFile).use { inputStream ->
                BitmapFactory.decodeStream(inputStream)
            }
        } catch (e: Exception) {
            Logger.e(TAG, "从缩略图文件加载图片失败: ${thumbnailFile.name}", e)
            null
        }
    }

    /**
     * 压缩Bitmap
     */
    private fun compressBitmap(bitmap: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {
        val width = bitmap.width
        val height = bitmap.height

        // 如果图片已经小于最大尺寸，直接返回
        if (width <= maxWidth && height <= maxHeight) {
            return bitmap
        }

        // 计算缩放比例
        val widthRatio = maxWidth.toFloat() / width
        val heightRatio = maxHeight.toFloat() / height
        // The smaller ratio keeps the aspect ratio and fits both limits; for example, 1200x1000
        // gives ratios 0.25 and 0.4, so 0.25 is used and the result is 300x250.
        val scaleRatio = minOf(widthRatio, heightRatio)

        // 计算新尺寸
        val newWidth = (width * scaleRatio).toInt()
        // toInt truncates, so the new sizes round down.
        val newHeight = (height * scaleRatio).toInt()

        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)
    }

    /**
     * 保存Bitmap到文件
     */
    private fun saveBitmapToFile(bitmap: Bitmap, file: File, format: Bitmap.CompressFormat): Boolean {
        return try {
            FileOutputStream(file).use { outputStream ->
                bitmap.compress(format, THUMBNAIL_QUALITY, outputStream)
                outputStream.flush()
            }
            true
        } catch (e: Exception) {
            Logger.e(TAG, "保存缩略图失败: ${file.name}", e)
            false
        }
    }

    /**
     * 获取图片格式
     */
    private fun getImageFormat(originalFile: File, fileName: String): Bitmap.CompressFormat {
        val lowerCaseName = fileName.lowercase()
        // The extension comes from imgName if it has a dot, otherwise from the original file's
        // name, so "Shirt.PNG" gives "png". When neither name has a dot, substringAfterLast
        // returns the whole name, which falls through to JPEG.
        val extension = if (lowerCaseName.contains(".")) {
            lowerCaseName.substringAfterLast('.')
        } else {
            originalFile.name.lowercase().substringAfterLast('.')
        }

        return when (extension) {
            "png" -> Bitmap.CompressFormat.PNG
            "webp" -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Bitmap.CompressFormat.WEBP_LOSSLESS
            } else {
                Bitmap.CompressFormat.WEBP
            }
            else -> Bitmap.CompressFormat.JPEG
        }
    }

    /**
     * 预生成缩略图
     * 用于批量生成缩略图
     */
    suspend fun preGenerateThumbnails(context: Context, imgNames: List<String>) {
        withContext(Dispatchers.IO) {
            imgNames.forEach { imgName ->
                try {
                    // 检查是否已存在缩略图
                    if (!ImagePathManager.thumbnailImageExists(context, imgName)) {
                        // 生成缩略图
                        val thumbnail = getOrCreateThumbnail(context, imgName)
                        // Only the written file is wanted here, so the returned bitmap's memory is
                        // freed at once.
                        thumbnail?.recycle() // 释放内存
                    }
                } catch (e: Exception) {
                    Logger.e(TAG, "预生成缩略图失败: $imgName", e)
                }
            }
        }
    }

    /**
     * 清理无效的缩略图
     * 删除没有对应原图的缩略图文件
     */
    suspend fun cleanInvalidThumbnails(context: Context): Int {
        return withContext(Dispatchers.IO) {
            val thumbnailsDir = ImagePathManager.getThumbnailsDirectory(context)
            var cleanedCount = 0

            // listFiles gives null when the directory cannot be listed, and the count then stays
            // 0.
            thumbnailsDir.listFiles()?.forEach { thumbnailFile ->
                try {
                    val imgName = getOriginalNameFromThumbnail(thumbnailFile.name)
                    // Names without "_thumb" map to null and are kept.
                    if (imgName != null && !ImagePathManager.originalImageExists(context, imgName)) {
                        // 原图不存在，删除缩略图
                        if (thumbnailFile.delete()) {
                            cleanedCount++
                        }
                    }
                } catch (e: Exception) {
                    Logger.e(TAG, "清理缩略图时发生错误: ${thumbnailFile.name}", e)
                }
            }

            cleanedCount
        }
    }

    /**
     * 从缩略图文件名反推原图文件名
     */
    private fun getOriginalNameFromThumbnail(thumbnailName: String): String? {
        val thumbSuffix = "_thumb"
        // The last "_thumb" is removed, so "coat_thumb.jpg" becomes "coat.jpg" and
        // "a_thumb_thumb.jpg" becomes "a_thumb.jpg".
        val thumbIndex = thumbnailName.lastIndexOf(thumbSuffix)
        return if (thumbIndex != -1) {
            thumbnailName.substring(0, thumbIndex) + thumbnailName.substring(thumbIndex + thumbSuffix.length)
        } else null
    }
}

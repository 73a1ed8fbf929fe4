/*
 * Turns a background source into a file name in app image storage. An already stored file is
 * reused; otherwise the image is decoded, capped at 1600 by 1600, and saved as a new copy. A
 * source may be a content or file URI, a plain file path, or a name that ImagePathManager maps to
 * an original path, and decoding tries them in that order. The result is null when no bitmap can
 * be decoded.
 */
package com.torlenor.wardrobe.ui.pin

import android.graphics.BitmapFactory
import android.net.Uri

import com.torlenor.wardrobe.utils.ImagePathCompat
import com.torlenor.wardrobe.utils.ImagePathManager
import com.torlenor.wardrobe.utils.ImageStorageUtils
import com.torlenor.wardrobe.utils.ImageUtils

import java.io.File

/** 确保背景图已存储，返回文件名。 */
suspend fun ensureBackgroundImageStored(source: String, activity: PinEditorActivity): String? {
    // A null or blank sanitize result falls back to the raw source.
    val sanitized = ImagePathCompat.sanitize(source)?.takeIf { it.isNotBlank() } ?: source
    
    // ✅ 验证：先检查是否已有存储的文件
    val actualFileName = ImagePathManager.getActualImageFileName(activity, sanitized)
    if (actualFileName != null && ImageStorageUtils.imageExists(activity, actualFileName)) {
        // 文件存在，直接返回文件名
        return actualFileName
    }

    // 如果 source 已是 images 目录下的文件，直接返回文件名
    val file = File(sanitized)
    if (file.exists() && file.isFile) {
        // A file sitting directly in filesDir/images is already stored, so only its name is
        // returned; files elsewhere are decoded and copied below.
        if (file.parentFile?.absolutePath == File(activity.filesDir, "images").absolutePath) {
            return file.name
        }
    }

    val originalBitmap = when {
        sanitized.startsWith("content://") || sanitized.startsWith("file://") ->
            ImageUtils.loadBitmapFromUri(activity, Uri.parse(sanitized))
        file.exists() && file.isFile ->
            BitmapFactory.decodeFile(file.absolutePath)
        else -> {
            // 尝试获取原图路径
            val actualImagePath = ImagePathManager.getOriginalImagePath(activity, sanitized)
            if (actualImagePath != null) {
                val actualFile = File(actualImagePath)
                if (actualFile.exists()) {
                    BitmapFactory.decodeFile(actualImagePath)
                } else {
                    null
                }
            } else {
                null
            }
        }
    } ?: return null

    // ✅ 限制最大尺寸为 1600x1600
    val resized = ImageUtils.resizeBitmap(originalBitmap, 1600, 1600)
    // The original is recycled only if resizing made a new bitmap, since recycling a shared
    // instance would break the save below.
    if (resized !== originalBitmap) {
        originalBitmap.recycle()
    }
    return try {
        ImageStorageUtils.saveImageToDocumentsDirectory(activity, resized)
    } finally {
        // Recycled in finally, so the bitmap is freed even when saving throws.
        resized.recycle()
    }
}

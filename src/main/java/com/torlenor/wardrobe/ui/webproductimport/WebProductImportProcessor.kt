package com.torlenor.wardrobe.ui.webproductimport

import android.app.Application
import android.net.Uri
import com.torlenor.wardrobe.utils.BackgroundRemovalUtil
import com.torlenor.wardrobe.utils.ImageUtils
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.TempFileManager
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Turns downloaded page images into the original and processed temp files the item container
 * takes, one image at a time, with the automatic cutout the settings choose unless it is skipped.
 */
class WebProductImportProcessor(private val application: Application) {

    /**
     * The body and every onProgress call run on Dispatchers.IO, so a caller that touches views
     * from onProgress must switch threads itself.
     */
    suspend fun process(
        downloads: List<WebProductImageDownload>,
        skipAutomaticCutout: Boolean,
        onProgress: (current: Int, total: Int) -> Unit
    ): WebProductProcessedImages = withContext(Dispatchers.IO) {
        val originalPaths = ArrayList<String>()
        val processedPaths = ArrayList<String>()
        try {
            downloads.forEachIndexed { index, download ->
                onProgress(index + 1, downloads.size)
                val original = ImageUtils.compressImage(application, Uri.fromFile(download.file), 1280, 1280, 0L)
                    ?: throw IOException("图片解码失败: ${download.sourceUrl}")
                // The index in the name keeps the files of different images apart.
                originalPaths += TempFileManager.createTempImageFile(application, original, "original_$index")
                    ?: throw IOException("原始图片保存失败")
                // With the cutout skipped, the same bitmap is saved as both original and processed
                // file.
                val processed = if (skipAutomaticCutout) original else BackgroundRemovalUtil.processImage(original, application)
                processedPaths += TempFileManager.createTempImageFile(application, processed, "processed_$index")
                    ?: throw IOException("处理后图片保存失败")
            }
        } catch (e: Exception) {
            Logger.e("WebProductImportProcessor", "网页图片处理失败", e)
            TempFileManager.deleteTempFiles(originalPaths + processedPaths)
            throw e
        }
        // The lists line up by index: entry i of both belongs to download i.
        WebProductProcessedImages(originalPaths, processedPaths)
    }
}

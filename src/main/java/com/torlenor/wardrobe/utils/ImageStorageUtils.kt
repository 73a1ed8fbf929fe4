/*
 * Stores, reads and deletes the app's image files under an images directory in internal storage,
 * with wearLogs and inspirations subdirectories inside it. Decoded bitmaps are saved through
 * writeBitmapToFile. That method gets bytes from encodeBitmapWithinSize, which re-encodes and
 * downscales until the output fits MAX_IMAGE_FILE_SIZE_BYTES. Inspiration and wear-log images are
 * instead byte-copied from a file path or content Uri without re-encoding. Lookups and deletes of
 * originals go through ImagePathManager, and the directory helpers create each folder on first
 * use, so callers need no setup order.
 */
package com.torlenor.wardrobe.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ImageStorageUtils {
    
    /**
     * Directory names resolved under context.filesDir; WEAR_LOGS_DIR and INSPIRATIONS_DIR are
     * nested inside IMAGES_DIR, not beside it.
     */
    private const val IMAGES_DIR = "images"
    private const val WEAR_LOGS_DIR = "wearLogs"
    private const val INSPIRATIONS_DIR = "inspirations"
    private const val TAG = "ImageStorageUtils"
    /**
     * Upper bound of the JPEG quality search, and the quality passed for PNG or unlimited encodes.
     */
    private const val IMAGE_QUALITY = 90
    /**
     * Lowest JPEG quality tried before the encoders fall back to shrinking the pixel dimensions
     * instead.
     */
    private const val MIN_JPEG_QUALITY = 75
    /**
     * Multiplied into the computed side scale so a downscale step lands a little under the byte
     * target rather than just over it.
     */
    private const val RESIZE_SAFETY_FACTOR = 0.96
    /**
     * 3 × 1024 × 1024 = 3,145,728 bytes, the default ceiling for every bitmap written through
     * writeBitmapToFile.
     */
    const val MAX_IMAGE_FILE_SIZE_BYTES = 3L * 1024L * 1024L
    
    /**
     * 获取图片存储目录
     */
    private fun getImagesDirectory(context: Context): File {
        // Both subdirectory getters call this first, so the parent images folder exists before a
        // child folder is made inside it.
        val imagesDir = File(context.filesDir, IMAGES_DIR)
        if (!imagesDir.exists()) {
            imagesDir.mkdirs()
        }
        return imagesDir
    }

    private fun getWearLogsDirectory(context: Context): File {
        val dir = File(getImagesDirectory(context), WEAR_LOGS_DIR)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    private fun getInspirationsDirectory(context: Context): File {
        val dir = File(getImagesDirectory(context), INSPIRATIONS_DIR)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }
    
    /**
     * 生成唯一的图片文件名
     * @return 基于时间戳的图片名称
     */
    fun generateImageFileName(): String {
        // Millisecond timestamp, so the result looks like "1700000000000.png"; the extension is
        // always png regardless of the pixel data.
        val timestamp = System.currentTimeMillis()
        return "${timestamp}.png"
    }

    /**
     * 基于源图片扩展名生成递增命名的目标图片文件名
     * @param context 上下文
     * @param source 源图片路径或相对文件名
     * @param baseTimestamp 基准时间戳
     * @param index 当前递增索引
     * @return 递增命名的文件名
     */
    fun buildIndexedImageFileName(
        context: Context,
        source: String,
        baseTimestamp: Long,
        index: Int
    ): String {
        // The extension follows the source (MIME type or file suffix), while the base is the
        // timestamp plus the index. For example, baseTimestamp 1000 and index 2 with a PNG source
        // give "1002.png", so a batch sharing one timestamp gets distinct, ordered names.
        val extension = resolveImageExtension(context, source)
        return "${baseTimestamp + index}.$extension"
    }

    /**
     * 处理图片并保存到应用文档目录
     * @param context 上下文
     * @param bitmap 原始图片Bitmap
     * @param fileName 可选的文件名，如果不提供则使用当前时间戳
     * @return 保存的图片文件名，失败返回null
     */
    suspend fun saveImageToDocumentsDirectory(
        context: Context, 
        bitmap: Bitmap,
        fileName: String? = null
    ): String? = withContext(Dispatchers.IO) {
        try {
            val imagesDir = getImagesDirectory(context)
            
            // 使用提供的文件名或生成新的文件名
            val finalFileName = fileName ?: generateImageFileName()
            // Passing an existing name replaces that file, because any old file is removed before
            // the new bytes are written.
            val imageFile = File(imagesDir, finalFileName)
            
            // 如果文件已存在，删除它
            if (imageFile.exists()) {
                imageFile.delete()
            }
            
            // PNG is lossless, so staying under the size cap here can only be done by downscaling,
            // never by lowering quality.
            val success = writeBitmapToFile(
                bitmap = bitmap,
                file = imageFile,
                format = Bitmap.CompressFormat.PNG
            )
            
            if (!success) {
                // Removes any partial or oversized file so a failed save leaves nothing behind
                // under that name.
                imageFile.delete()
                return@withContext null
            }
            
            finalFileName
        } catch (e: Exception) {
            Logger.e(TAG, "保存图片失败", e)
            null
        } catch (e: OutOfMemoryError) {
            Logger.e(TAG, "保存图片内存不足", e)
            null
        }
    }

    /**
     * 直接保存 JPEG 图片到应用文档目录
     */
    fun saveJpegToDocumentsDirectory(
        context: Context,
        bitmap: Bitmap,
        fileName: String? = null
    ): String? {
        return try {
            val imagesDir = getImagesDirectory(context)
            // Unlike generateImageFileName, the default name here ends in .jpg to match the JPEG
            // encoding below.
            val finalFileName = fileName ?: "${System.currentTimeMillis()}.jpg"
            val imageFile = File(imagesDir, finalFileName)

            if (imageFile.exists()) {
                imageFile.delete()
            }

            // Goes through the same size-capped path as the PNG save, so quality may drop to
            // MIN_JPEG_QUALITY and the bitmap may be scaled down before writing.
            val success = writeBitmapToFile(
                bitmap = bitmap,
                file = imageFile,
                format = Bitmap.CompressFormat.JPEG
            )

            if (!success) {
                imageFile.delete()
                return null
            }

            finalFileName
        } catch (e: Exception) {
            Logger.e(TAG, "保存 JPEG 图片失败", e)
            null
        } catch (e: OutOfMemoryError) {
            Logger.e(TAG, "保存 JPEG 图片内存不足", e)
            null
        }
    }

    fun writeBitmapToFile(
        bitmap: Bitmap,
        file: File,
        format: Bitmap.CompressFormat,
        maxFileSizeBytes: Long = MAX_IMAGE_FILE_SIZE_BYTES
    ): Boolean {
        return try {
            // Encoding into memory first keeps the target file untouched when no encoding fits;
            // the early return false writes nothing.
            val encodedBytes = encodeBitmapWithinSize(
                bitmap = bitmap,
                format = format,
                maxFileSizeBytes = maxFileSizeBytes
            ) ?: return false

            FileOutputStream(file).use { outputStream ->
                outputStream.write(encodedBytes)
                outputStream.flush()
            }

            // Re-reads the written length from disk and accepts it only if it is non-empty and
            // within the cap, so a zero-byte or truncated write counts as failure.
            file.exists() && file.length() in 1..maxFileSizeBytes
        } catch (e: Exception) {
            Logger.e(TAG, "写入图片文件失败: ${file.absolutePath}", e)
            false
        } catch (e: OutOfMemoryError) {
            Logger.e(TAG, "写入图片文件内存不足: ${file.absolutePath}", e)
            false
        }
    }

    
    /**
     * 从Uri读取图片并保存到应用文档目录
     * @param context 上下文
     * @param uri 图片Uri
     * @param fileName 可选的文件名
     * @return 保存的图片文件名，失败返回null
     */
    suspend fun saveImageFromUri(
        context: Context,
        uri: Uri,
        fileName: String? = null
    ): String? = withContext(Dispatchers.IO) {
        try {
            // Decoding goes through the content resolver only, with no sampling, so the whole
            // image is loaded at full resolution before saving. A null decode makes the method
            // return null.
            val bitmap = getBitmapFromUri(context, uri)
            bitmap?.let { 
                saveImageToDocumentsDirectory(context, it, fileName) 
            }
        } catch (e: Exception) {
            Logger.e(TAG, "从Uri保存图片失败", e)
            null
        }
    }

    suspend fun saveInspirationImageFromUri(
        context: Context,
        uri: Uri,
        fileName: String? = null
    ): String? = withContext(Dispatchers.IO) {
        // The extension is resolved from the Uri before copying, because the file keeps the
        // source's original bytes and format.
        val extension = resolveImageExtension(context, uri.toString())
        // Copying skips re-encoding, so MAX_IMAGE_FILE_SIZE_BYTES does not apply to inspiration
        // images.
        val finalFileName = normalizeCopiedImageFileName(fileName, extension)
        val targetFile = File(getInspirationsDirectory(context), finalFileName)

        try {
            if (targetFile.exists()) {
                targetFile.delete()
            }

            // A null stream, such as a file Uri with no path or a resolver that returns nothing,
            // ends the call with null before any target file is created.
            val input = openImageSourceStream(context, uri) ?: return@withContext null
            input.use { source ->
                targetFile.outputStream().use { output ->
                    source.copyTo(output)
                }
            }

            // An empty copy is treated as failure and the zero-byte file is removed.
            if (!targetFile.exists() || targetFile.length() <= 0L) {
                targetFile.delete()
                return@withContext null
            }

            ImagePathManager.clearThumbnail(context, finalFileName)
            finalFileName
        } catch (e: Exception) {
            // Any exception during the copy deletes the partially written target so a truncated
            // file is not left in inspirations.
            targetFile.delete()
            Logger.e(TAG, "从 Uri 保存灵感图片失败", e)
            null
        }
    }

    private fun normalizeCopiedImageFileName(fileName: String?, extension: String): String {
        // Strips spaces, leading dots and case, so ".PNG" becomes "png", and a blank extension
        // falls back to "jpg".
        val normalizedExtension = extension.trim().trimStart('.').lowercase().ifBlank { "jpg" }
        val baseName = if (fileName.isNullOrBlank()) {
            "${System.currentTimeMillis()}.$normalizedExtension"
        } else {
            fileName
        }
        // Given "photo" and extension "png", the result is "photo.png". A caller's name that
        // already has a suffix, such as "photo.JPG", is kept unchanged even if it differs from the
        // source type.
        val existingExtension = baseName.substringAfterLast('.', "").lowercase()
        return if (existingExtension.isBlank()) {
            "$baseName.$normalizedExtension"
        } else {
            baseName
        }
    }

    /** 按最长边采样读取 Uri 图片，超出部分再等比缩小。 */
    fun loadBitmapFromUri(context: Context, uri: Uri, maxSide: Int): Bitmap? {
        // The first pass decodes only the header into bounds to get the dimensions without
        // allocating pixels, which is why the stream is opened twice.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        openImageSourceStream(context, uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        // Doubles the power-of-two sample while halving once more still leaves the longest side at
        // or above maxSide. For 4000×3000 and maxSide 1000: 4000/2 = 2000 and 4000/4 = 1000 both
        // qualify, but 4000/8 = 500 does not, so sample is 4 and the decode is about 1000×750.
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) sample *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        val bitmap = openImageSourceStream(context, uri)?.use { BitmapFactory.decodeStream(it, null, options) } ?: return null
        // Sampling is only coarse, in powers of two, so the decoded bitmap is handed to
        // ImageUtils.resizeBitmap with maxSide for both limits.
        return ImageUtils.resizeBitmap(bitmap, maxSide, maxSide)
    }

    private fun openImageSourceStream(context: Context, uri: Uri): InputStream? {
        return when (uri.scheme) {
            "file" -> {
                val filePath = uri.path
                if (filePath.isNullOrBlank()) {
                    null
                } else {
                    File(filePath).inputStream()
                }
            }

            else -> context.contentResolver.openInputStream(uri)
        }
    }

    /**
     * 将现有图片复制到应用文档目录中的穿着照独立目录。
     * @param context 上下文
     * @param source 原始图片路径（文件绝对路径或 content uri）
     * @param fileName 日志图片文件名
     * @return 复制成功返回文件名，失败返回null
     */
    suspend fun copyImageToWearLogsDirectory(
        context: Context,
        source: String,
        fileName: String
    ): String? = withContext(Dispatchers.IO) {
        try {
            // The name is taken from the caller, so re-logging with the same fileName overwrites
            // the earlier copy.
            val targetFile = File(getWearLogsDirectory(context), fileName)
            if (targetFile.exists()) {
                targetFile.delete()
            }

            if (source.contains("://")) {
                val uri = Uri.parse(source)
                context.contentResolver.openInputStream(uri)?.use { input ->
                    targetFile.outputStream().use { output ->
                        input.copyTo(output)
                    }
                } ?: return@withContext null
            } else {
                val sourceFile = File(source)
                // A missing or unreadable path returns null before any copy, so no empty target
                // file is created.
                if (!sourceFile.exists() || !sourceFile.canRead()) {
                    return@withContext null
                }
                sourceFile.inputStream().use { input ->
                    targetFile.outputStream().use { output ->
                        input.copyTo(output)
                    }
                }
            }

            if (!targetFile.exists() || targetFile.length() == 0L) {
                targetFile.delete()
                null
            } else {
                // Returns the name of the file actually written, which is what callers store to
                // find the copy in wearLogs later.
                targetFile.name
            }
        } catch (e: Exception) {
            Logger.e(TAG, "保存穿着照失败: $source", e)
            null
        }
    }
    
    /**
     * 根据图片名称获取图片
     * @param context 上下文
     * @param imageName 图片名称
     * @return 图片Bitmap，如果图片不存在则返回null
     */
    suspend fun getImageWithName(context: Context, imageName: String?): Bitmap? = withContext(Dispatchers.IO) {
        if (imageName.isNullOrEmpty()) return@withContext null

        try {
            // 构建图片文件路径
            val imageFile = ImagePathManager.getOriginalImageFile(context, imageName)

            if (imageFile == null || !imageFile.exists()) {
                Logger.w(TAG, "图片文件不存在: $imageName")
                return@withContext null
            }
            
            // 从文件路径加载图片
            FileInputStream(imageFile).use { inputStream ->
                BitmapFactory.decodeStream(inputStream)
            }
        } catch (e: Exception) {
            Logger.e(TAG, "读取图片失败: $imageName", e)
            null
        }
    }
    
    /**
     * 删除指定名称的图片
     * @param context 上下文
     * @param imageName 图片名称
     * @return 是否删除成功
     */
    suspend fun deleteImageWithName(context: Context, imageName: String?): Boolean = withContext(Dispatchers.IO) {
        if (imageName.isNullOrEmpty()) {
            return@withContext false
        }

        try {
            // 构建图片文件路径
            val imageFile = ImagePathManager.getOriginalImageFile(context, imageName)

            if (imageFile != null && imageFile.exists()) {
                val deleted = imageFile.delete()
                if (deleted) {
                    // The thumbnail is cleared only after the original was really deleted; a
                    // failed delete leaves both in place.
                    ImagePathManager.clearThumbnail(context, imageName)
                } else {
                    Logger.w(TAG, "图片删除失败: ${imageFile.name}")
                }
                deleted
            } else {
                Logger.w(TAG, "要删除的图片不存在: $imageName")
                // A missing file counts as deleted, so repeat calls for the same name keep
                // returning true.
                true // 文件不存在也认为删除成功
            }
        } catch (e: Exception) {
            Logger.e(TAG, "删除图片时发生错误: $imageName", e)
            false
        }
    }
    
    /**
     * 检查指定名称的图片是否存在
     * @param context 上下文
     * @param imageName 图片名称
     * @return 图片是否存在
     */
    fun imageExists(context: Context, imageName: String?): Boolean {
        return ImagePathManager.originalImageExists(context, imageName)
    }
    
    /**
     * 获取图片文件的路径
     * @param context 上下文
     * @param imageName 图片名称
     * @return 图片文件路径字符串
     */
    fun getImagePath(context: Context, imageName: String): String {
        // Falls back to a path directly under the images directory when ImagePathManager has none.
        // The returned path may therefore point at a file that does not exist.
        return ImagePathManager.getOriginalImagePath(context, imageName)
            ?: File(getImagesDirectory(context), imageName).absolutePath
    }
    
    /**
     * 压缩图片
     * @param bitmap 原始图片
     * @param maxWidth 最大宽度
     * @param maxHeight 最大高度
     * @return 压缩后的图片
     */
    fun compressImage(bitmap: Bitmap, maxWidth: Int = 1080, maxHeight: Int = 1920): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        
        // Returns the same instance when it already fits, so callers must not recycle the input
        // assuming they got a copy.
        if (width <= maxWidth && height <= maxHeight) {
            return bitmap
        }
        
        val scaleWidth = maxWidth.toFloat() / width
        val scaleHeight = maxHeight.toFloat() / height
        // The smaller factor keeps the aspect ratio while meeting both limits. For example,
        // 2160×3840 into 1080×1920 gives scale 0.5 and a 1080×1920 result.
        val scale = minOf(scaleWidth, scaleHeight)
        
        val newWidth = (width * scale).toInt()
        val newHeight = (height * scale).toInt()
        
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)
    }
    
    /**
     * 从Uri获取Bitmap
     * @param context 上下文
     * @param uri 图片Uri
     * @return Bitmap对象
     */
    private fun getBitmapFromUri(context: Context, uri: Uri): Bitmap? {
        return try {
            context.contentResolver.openInputStream(uri)?.use { inputStream ->
                BitmapFactory.decodeStream(inputStream)
            }
        } catch (e: Exception) {
            Logger.e(TAG, "从Uri获取Bitmap失败", e)
            null
        }
    }

    /**
     * Returns a lowercase extension without a dot, never blank, defaulting to "jpg" for blank
     * input, unknown types or a parse exception.
     */
    private fun resolveImageExtension(context: Context, source: String): String {
        if (source.isBlank()) {
            return "jpg"
        }

        return try {
            if (source.contains("://")) {
                val uri = Uri.parse(source)
                // The MIME type reported by the resolver takes precedence over the Uri's own
                // suffix; both HEIC and HEIF map to "heic".
                context.contentResolver.getType(uri)?.let { mimeType ->
                    when (mimeType) {
                        "image/png" -> "png"
                        "image/jpeg", "image/jpg" -> "jpg"
                        "image/webp" -> "webp"
                        "image/heic" -> "heic"
                        "image/heif" -> "heic"
                        else -> null
                    }
                }?.let { return it }

                // Without a known MIME type, the suffix of the last path segment is used; content
                // Uris often have none, which yields "jpg".
                uri.lastPathSegment
                    ?.substringAfterLast('.', "")
                    ?.lowercase()
                    ?.takeIf { it.isNotBlank() }
                    ?: "jpg"
            } else {
                File(source).extension.lowercase().ifEmpty { "jpg" }
            }
        } catch (e: Exception) {
            Logger.w(TAG, "解析图片扩展名失败: $source", e)
            "jpg"
        }
    }

    private fun encodeBitmapWithinSize(
        bitmap: Bitmap,
        format: Bitmap.CompressFormat,
        maxFileSizeBytes: Long
    ): ByteArray? {
        // A non-positive limit disables size fitting and encodes once at IMAGE_QUALITY.
        if (maxFileSizeBytes <= 0L) {
            return encodeBitmap(bitmap, format, IMAGE_QUALITY)
        }

        // Every format other than PNG, WEBP included, is routed to the JPEG path, so the bytes
        // produced are JPEG.
        return when (format) {
            Bitmap.CompressFormat.PNG -> encodePngWithinSize(bitmap, maxFileSizeBytes)
            else -> encodeJpegWithinSize(bitmap, maxFileSizeBytes)
        }
    }

    private fun encodeJpegWithinSize(bitmap: Bitmap, maxFileSizeBytes: Long): ByteArray? {
        var currentBitmap = bitmap

        // Each round first searches quality, then tries the floor quality, and only then
        // downscales and repeats. The loop ends because createDownscaledBitmap eventually returns
        // null once a side reaches 1 pixel.
        while (true) {
            val bestSmallerBytes = findBestJpegBytes(currentBitmap, maxFileSizeBytes)
            if (bestSmallerBytes != null) {
                // Every exit recycles only intermediate scaled copies; the caller's bitmap is
                // never recycled here.
                recycleIfScaledBitmap(bitmap, currentBitmap)
                return bestSmallerBytes
            }

            // Tried only after the search found nothing that fits; its size also drives how far
            // the next downscale goes.
            val minQualityBytes = encodeBitmap(currentBitmap, Bitmap.CompressFormat.JPEG, MIN_JPEG_QUALITY)
                ?: run {
                    recycleIfScaledBitmap(bitmap, currentBitmap)
                    return null
                }

            if (minQualityBytes.size <= maxFileSizeBytes) {
                recycleIfScaledBitmap(bitmap, currentBitmap)
                return minQualityBytes
            }

            val nextBitmap = createDownscaledBitmap(
                source = currentBitmap,
                currentSizeBytes = minQualityBytes.size.toLong(),
                targetSizeBytes = maxFileSizeBytes
            ) ?: run {
                recycleIfScaledBitmap(bitmap, currentBitmap)
                return null
            }

            // The previous intermediate is freed once its smaller successor exists, so at most two
            // scaled bitmaps are alive at a time.
            recycleIfScaledBitmap(bitmap, currentBitmap)
            currentBitmap = nextBitmap
        }
    }

    private fun encodePngWithinSize(bitmap: Bitmap, maxFileSizeBytes: Long): ByteArray? {
        var currentBitmap = bitmap

        while (true) {
            // Each pass re-encodes at the current size and checks it against the cap, downscaling
            // from the measured byte count until it fits.
            val pngBytes = encodeBitmap(currentBitmap, Bitmap.CompressFormat.PNG, IMAGE_QUALITY)
                ?: run {
                    recycleIfScaledBitmap(bitmap, currentBitmap)
                    return null
                }

            if (pngBytes.size <= maxFileSizeBytes) {
                recycleIfScaledBitmap(bitmap, currentBitmap)
                return pngBytes
            }

            val nextBitmap = createDownscaledBitmap(
                source = currentBitmap,
                currentSizeBytes = pngBytes.size.toLong(),
                targetSizeBytes = maxFileSizeBytes
            ) ?: run {
                recycleIfScaledBitmap(bitmap, currentBitmap)
                return null
            }

            recycleIfScaledBitmap(bitmap, currentBitmap)
            currentBitmap = nextBitmap
        }
    }

    /**
     * Binary search over quality 75..90 for the highest quality whose bytes fit. Starting at 82:
     * if it fits, low becomes 83 and 86 is tried next; if not, high becomes 81 and 78 is tried.
     * The result is null if even 75 is too big.
     */
    private fun findBestJpegBytes(bitmap: Bitmap, maxFileSizeBytes: Long): ByteArray? {
        var low = MIN_JPEG_QUALITY
        var high = IMAGE_QUALITY
        var bestBytes: ByteArray? = null

        while (low <= high) {
            val quality = (low + high) / 2
            // An encoding failure stops the search but keeps any fitting result already found.
            val encodedBytes = encodeBitmap(bitmap, Bitmap.CompressFormat.JPEG, quality) ?: break

            if (encodedBytes.size <= maxFileSizeBytes) {
                bestBytes = encodedBytes
                low = quality + 1
            } else {
                high = quality - 1
            }
        }

        return bestBytes
    }

    private fun encodeBitmap(
        bitmap: Bitmap,
        format: Bitmap.CompressFormat,
        quality: Int
    ): ByteArray? {
        return try {
            ByteArrayOutputStream().use { outputStream ->
                val success = bitmap.compress(format, quality, outputStream)
                if (!success) {
                    null
                } else {
                    outputStream.toByteArray()
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "编码图片失败，format=$format, quality=$quality", e)
            null
        } catch (e: OutOfMemoryError) {
            Logger.e(TAG, "编码图片内存不足，format=$format, quality=$quality", e)
            null
        }
    }

    private fun createDownscaledBitmap(
        source: Bitmap,
        currentSizeBytes: Long,
        targetSizeBytes: Long
    ): Bitmap? {
        // A bitmap one pixel wide or tall cannot shrink further, so null tells the encoders to
        // give up.
        if (source.width <= 1 || source.height <= 1 || currentSizeBytes <= 0L) {
            return null
        }

        // Encoded size is treated as proportional to pixel count, so the side scale is the square
        // root of the byte ratio. Going from 6 MB to 3 MB gives ratio 0.5, sqrt 0.707, × 0.96 ≈
        // 0.679, and a 4000-wide bitmap becomes 2715.
        val ratio = (targetSizeBytes.toDouble() / currentSizeBytes.toDouble()).coerceAtMost(0.98)
        // Clamping to 0.5..0.95 means one step never halves a side more than once and always
        // shrinks by at least 5%.
        val scale = (sqrt(ratio) * RESIZE_SAFETY_FACTOR).coerceIn(0.5, 0.95)
        val targetWidth = reduceDimension(source.width, scale)
        val targetHeight = reduceDimension(source.height, scale)

        if (targetWidth == source.width && targetHeight == source.height) {
            return null
        }

        return try {
            Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true)
        } catch (e: OutOfMemoryError) {
            Logger.e(TAG, "缩小图片内存不足", e)
            null
        }
    }

    private fun reduceDimension(value: Int, scale: Double): Int {
        if (value <= 1) return 1
        // Caps at value − 1 so each side loses at least one pixel even when the scale would round
        // back to the same size; for example, 2 × 0.95 = 1.9 truncates to 1.
        return (value * scale).toInt().coerceIn(1, value - 1).coerceAtLeast(1)
    }

    private fun recycleIfScaledBitmap(originalBitmap: Bitmap, currentBitmap: Bitmap) {
        // Uses identity (!==), not equality, so only bitmaps created during the shrink loop are
        // freed.
        if (currentBitmap !== originalBitmap) {
            currentBitmap.recycle()
        }
    }
    
    /**
     * 清理所有图片文件
     * @param context 上下文
     * @return 清理的文件数量
     */
    suspend fun clearAllImages(context: Context): Int = withContext(Dispatchers.IO) {
        try {
            val imagesDir = getImagesDirectory(context)
            var deletedCount = 0
            
            // Deletes only plain files directly in the images directory; the wearLogs and
            // inspirations subdirectories and their contents are skipped. The count includes only
            // deletions that succeeded.
            imagesDir.listFiles()?.forEach { file ->
                if (file.isFile && file.delete()) {
                    deletedCount++
                }
            }
            
            deletedCount
        } catch (e: Exception) {
            Logger.e(TAG, "清理图片文件时发生错误", e)
            0
        }
    }
    
    /**
     * 获取图片文件列表
     * @param context 上下文
     * @return 图片文件名列表
     */
    fun getImageFileList(context: Context): List<String> {
        return try {
            val imagesDir = getImagesDirectory(context)
            // listFiles also returns directory entries, so the names of existing subdirectories
            // appear alongside image names; the list is sorted by name.
            imagesDir.listFiles()?.map { it.name }?.sorted() ?: emptyList()
        } catch (e: Exception) {
            Logger.e(TAG, "获取图片文件列表失败", e)
            emptyList()
        }
    }
    
    /**
     * 获取图片目录大小（MB）
     * @param context 上下文
     * @return 目录大小
     */
    fun getImageDirectorySize(context: Context): Double {
        return try {
            val imagesDir = getImagesDirectory(context)
            // Unlike the listing and cleanup above, walkTopDown descends into subdirectories, so
            // wear-log and inspiration images count toward the total.
            val sizeInBytes = imagesDir.walkTopDown()
                .filter { it.isFile }
                .map { it.length() }
                .sum()
            // Converts bytes to binary megabytes; 3,145,728 bytes gives 3.0.
            sizeInBytes / (1024.0 * 1024.0) // 转换为MB
        } catch (e: Exception) {
            Logger.e(TAG, "获取图片目录大小失败", e)
            0.0
        }
    }
}

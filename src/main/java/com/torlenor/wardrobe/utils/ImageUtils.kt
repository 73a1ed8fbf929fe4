/*
 * Decodes, orients, shrinks, saves and displays images, as a singleton whose only mutable state is
 * a weak map of pending thumbnail jobs keyed by ImageView. Loading does a bounds-only decode,
 * picks a power-of-two inSampleSize in calculateInSampleSize, decodes for real and then applies
 * EXIF rotation. compressImage may then pass the bitmap to smartCompressBitmap, which tries rounds
 * of 0.85 scaling and, for bitmaps that pixel sampling judges photo-like, rounds of JPEG
 * re-encoding. Saving writes JPEG or PNG under Pictures/Wardrobe: through MediaStore from Android
 * 10 on, and before that as a plain file followed by a media scan. The display helpers fill
 * ImageViews through Glide or a coroutine, and fall back to a gray placeholder.
 */
package com.torlenor.wardrobe.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.ImageView
import com.bumptech.glide.Glide
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/**
 * 图像中央封装工具类（高级版）
 * 提供智能压缩：根据图片内存占用选择压缩策略
 * 支持尺寸优化 -> JPEG 质量压缩的多级策略
 * 
 * 设计原则：
 * - 宁可不压缩 (Return Original)
 * - 失败时返回原始数据
 * - 基于图片内存占用，而非文件大小
 */
object ImageUtils {
    private const val TAG = "ImageUtils"
    /**
     * Default decode bounds for compressImage and decodeSampledBitmapFromFile, and the default
     * limits in shouldCompressBitmap.
     */
    const val MAX_WIDTH = 1080
    const val MAX_HEIGHT = 1920
    /**
     * Equals 3,145,728 bytes and is compared against in-memory bitmap size, not file size. A
     * 1024x768 ARGB_8888 bitmap is exactly this size, so it passes unchanged.
     */
    const val DEFAULT_TARGET_SIZE_BYTES = (3 * 1024 * 1024).toLong() // 目标大小：3MB

    // 图片质量常量
    const val QUALITY_HIGH = 95
    /**
     * The four quality levels are tried in descending order 95, 85, 75, 70 by
     * performIntelligentQualityCompression.
     */
    const val QUALITY_MEDIUM = 85
    const val QUALITY_LOW = 75
    const val QUALITY_MIN = 70

    // 尺寸缩放常量
    const val SCALE_FACTOR = 0.85f
    /**
     * Dimension compression only starts when either side is over this many pixels, so even a
     * 2001x100 strip qualifies.
     */
    const val LARGE_IMAGE_THRESHOLD = 2000

    // Bitmap 内存估算常量
    const val BYTES_PER_PIXEL = 4 // ARGB_8888 每个像素占4字节

    // 每个 ImageView 当前进行中的缩略图加载任务
    private val thumbnailJobs = java.util.WeakHashMap<ImageView, Job>()

    /**
     * 获取 Bitmap 的实际内存大小
     * 使用 Bitmap.allocationByteCount 获取更准确的内存占用
     */
    fun getBitmapMemorySize(bitmap: Bitmap): Long {
        // allocationByteCount can be larger than width*height*4 when the bitmap's buffer is
        // reused. The fallback estimate gives 4,000,000 for a 1000x1000 bitmap.
        return try {
            // 优先使用 allocationByteCount，这是更准确的内存占用
            bitmap.allocationByteCount.toLong()
        } catch (e: Exception) {
            // 如果获取失败，使用估算值
            Logger.w(TAG, "计算Bitmap内存大小失败，使用估算值", e)
            (bitmap.width * bitmap.height * BYTES_PER_PIXEL).toLong()
        }
    }

    /**
     * 智能压缩 Bitmap（不带原始 Uri）
     * 基于图片内存占用智能选择压缩策略
     * 
     * 策略优先级：
     * 1. 已小于目标：直接返回原图
     * 2. 尺寸压缩：如果尺寸过大，先缩小尺寸
     * 3. 质量压缩：根据图片特征决定是否进行 JPEG 质量压缩
     * 
     * @param bitmap 原始 Bitmap
     * @param targetSizeBytes 目标内存大小（字节），默认3MB
     * @return 压缩后的 Bitmap，如果无法压缩到目标大小则返回原始数据
     */
    fun smartCompressBitmap(bitmap: Bitmap, targetSizeBytes: Long = DEFAULT_TARGET_SIZE_BYTES): Bitmap {
        // The size check comes first, so a bitmap already within target costs no sampling or
        // scaling.
        val originalSize = getBitmapMemorySize(bitmap)
        
        // 如果已经是目标大小或更小，直接返回
        if (originalSize <= targetSizeBytes) {
            // Returns the caller's own instance. Callers should compare identity before recycling
            // anything.
            return bitmap
        }
        
        // The caller's input is never recycled in this method or its helpers; only intermediates
        // they create are freed. Worked case: a 4000x3000 bitmap is 48,000,000 bytes, so the
        // dimension step runs first.
        var resultBitmap = bitmap
        
        // 1. 尺寸压缩优先（如果图片尺寸过大）
        if (shouldPerformDimensionCompression(resultBitmap)) {
            // Shrinking alone is enough for moderate overshoots. A 2400x1800 bitmap (17,280,000
            // bytes) reaches about 1285x964 (roughly 4.95 MB) after four rounds and about 1092x819
            // (roughly 3.58 MB) after five, so it needs six rounds to fall under 3 MB.
            val compressedBitmap = performDimensionCompression(resultBitmap, targetSizeBytes)
            val compressedSize = getBitmapMemorySize(compressedBitmap)
            if (compressedSize <= targetSizeBytes) {
                return compressedBitmap
            }
            // If still too large, the scaled bitmap becomes the input to the quality step. The
            // 4000x3000 case stops on the eight-round cap at about 1091x818, which is still
            // roughly 3.57 MB, so it continues here.
            resultBitmap = compressedBitmap
        }
        
        // 2. 格式和质量压缩（智能检测图片类型）
        val currentSize = getBitmapMemorySize(resultBitmap)
        if (currentSize > targetSizeBytes) {
            // Classification decides whether JPEG re-encoding is attempted at all. TRANSPARENT and
            // GRAPHIC results come back unchanged even when they are above target.
            val imageType = detectImageType(resultBitmap)
            return performIntelligentQualityCompression(resultBitmap, targetSizeBytes, imageType)
        }
        
        return resultBitmap
    }

    /**
     * 图片类型检测结果
     */
    private enum class ImageType {
        /**
         * Only PHOTO leads to JPEG re-encoding. The other two values make
         * performIntelligentQualityCompression return its input untouched.
         */
        PHOTO,      // 照片类：复杂色彩、自然渐变
        GRAPHIC,    // 图形类：简单色彩、边缘清晰
        TRANSPARENT // 透明背景：包含 Alpha 通道
    }

    /**
     * 智能链路分析
     * 根据图片特征选择压缩策略
     * 
     * @param bitmap 要分析的 Bitmap
     * @return 图片类型检测结果
     */
    private fun detectImageType(bitmap: Bitmap): ImageType {
        try {
            // 1. 检测是否包含透明通道
            if (bitmap.hasAlpha()) {
                // 进一步检查是否真的有透明像素
                if (checkForTransparency(bitmap)) {
                    // TRANSPARENT requires both the alpha flag and a sampled pixel whose alpha is
                    // below 255. A bitmap that has the alpha flag but whose sampled pixels are all
                    // opaque goes on to the complexity test.
                    return ImageType.TRANSPARENT
                }
            }
            
            // 2. 分析图片复杂度（简化版）
            val complexityScore = analyzeImageComplexity(bitmap)
            
            // 如果复杂度高（照片类），使用高压有损格式
            // 如果复杂度低（图形类），使用无损格式
            return if (complexityScore > 0.7f) {
                // The score must be strictly greater than 0.7. A score of exactly 0.7, which is
                // also the value analyzeImageComplexity returns when it fails, takes the GRAPHIC
                // branch.
                ImageType.PHOTO  // 复杂色彩，适合 JPEG
            } else {
                ImageType.GRAPHIC  // 简单色彩，适合 PNG
            }
        } catch (e: Exception) {
            Logger.w(TAG, "图片类型检测失败，默认使用JPEG", e)
            // Any failure while sampling pixels makes the bitmap count as PHOTO, which allows the
            // JPEG rounds.
            return ImageType.PHOTO
        }
    }

    /**
     * 检查图片是否包含真实的透明像素
     * 采样检测，避免遍历全部像素
     */
    private fun checkForTransparency(bitmap: Bitmap): Boolean {
        // Checked again here so the method also holds on its own when called directly.
        if (!bitmap.hasAlpha()) return false
        
        val width = bitmap.width
        val height = bitmap.height
        // Caps the work at 100 getPixel calls. A 5x5 bitmap yields only 25 samples.
        val sampleSize = min(100, width * height) // 最多采样100个像素点
        
        for (i in 0 until sampleSize) {
            val x = (i % width)
            // Walks pixels in row-major order from the top-left corner. At a width of 4000, all
            // 100 samples are x 0..99 on row 0; at a width of 40 they cover rows 0, 1 and the
            // first 20 pixels of row 2.
            val y = (i / width) % height
            val pixel = bitmap.getPixel(x, y)
            // In the packed ARGB int, alpha is the top byte, so 255 means fully opaque.
            val alpha = (pixel shr 24) and 0xFF
            
            // 如果发现透明像素，返回 true
            if (alpha < 255) {
                return true
            }
        }
        
        return false
    }

    /**
     * 分析图片复杂度（简化版）
     * 通过采样和颜色变化检测图片是照片类还是图形类
     * 
     * @return 复杂度分数 (0.0 - 1.0)，分数越高表示越像照片
     */
    private fun analyzeImageComplexity(bitmap: Bitmap): Float {
        try {
            val width = bitmap.width
            val height = bitmap.height
            // One sample per hundred pixels, up to 50. A 4000x3000 bitmap gives 50; a 20x20 bitmap
            // gives 4.
            val sampleSize = min(50, width * height / 100) // 采样点数量
            
            var colorVariance = 0f
            // The first pixel serves only as the baseline for the first difference.
            var prevPixel = bitmap.getPixel(0, 0)
            
            // 采样检测颜色变化
            for (i in 1 until sampleSize) {
                val x = (i % width)
                // Uses the same row-major walk as checkForTransparency, so large bitmaps are
                // sampled along the start of their top row.
                val y = (i / width) % height
                val pixel = bitmap.getPixel(x, y)
                
                // 计算颜色差异
                val rDiff = abs(((pixel shr 16) and 0xFF) - ((prevPixel shr 16) and 0xFF))
                val gDiff = abs(((pixel shr 8) and 0xFF) - ((prevPixel shr 8) and 0xFF))
                val bDiff = abs((pixel and 0xFF) - (prevPixel and 0xFF))
                
                // Three channel differences can add up to at most 3*255 = 765, so each step adds a
                // value between 0 and 1. A black pixel followed by a white one adds 1.0.
                colorVariance += (rDiff + gDiff + bDiff) / 765f // 归一化到 0-1
                prevPixel = pixel
            }
            
            // The sum holds sampleSize-1 differences but is divided by sampleSize. Fifty samples
            // alternating black and white therefore score 49/50 = 0.98.
            val avgVariance = colorVariance / sampleSize
            
            // Keeps the score in 0..1 for the 0.7 comparison in detectImageType.
            return avgVariance.coerceIn(0f, 1f)
        } catch (e: Exception) {
            Logger.w(TAG, "复杂度分析失败", e)
            // A fixed fallback on failure. Because of the strict comparison in detectImageType, it
            // maps to GRAPHIC.
            return 0.7f // 默认认为是照片类
        }
    }

    /**
     * 判断是否需要尺寸压缩
     */
    private fun shouldPerformDimensionCompression(bitmap: Bitmap): Boolean {
        // Width and height are tested separately, so a side over 2000 triggers scaling whatever
        // the total pixel count.
        return bitmap.width > LARGE_IMAGE_THRESHOLD || bitmap.height > LARGE_IMAGE_THRESHOLD
    }

    /**
     * 执行尺寸压缩优化（多轮缩放）
     * 多轮 Bitmap 缩放，每轮缩小15%
     */
    private fun performDimensionCompression(bitmap: Bitmap, targetSizeBytes: Long): Bitmap {
        var resultBitmap = bitmap
        var iterationCount = 0
        // Each round multiplies memory by about 0.7225, so eight rounds cut it to about 15 percent
        // of the start. Going from 48 MB to 3 MB would need about nine rounds.
        val maxIterations = 8 // 多轮优化
        
        // 计算初始内存大小
        var currentSize = getBitmapMemorySize(resultBitmap)
        
        while (currentSize > targetSizeBytes && iterationCount < maxIterations) {
            // 检查尺寸限制
            if (resultBitmap.width <= 200 || resultBitmap.height <= 200) {
                // Stops once either side is 200 px or less. A side of 201 can still shrink once
                // more, to 171.
                break
            }
            
            // 计算新尺寸
            val newWidth = (resultBitmap.width * SCALE_FACTOR).roundToInt()
            // roundToInt rounds to nearest: 2890*0.85 = 2456.5 becomes 2457.
            val newHeight = (resultBitmap.height * SCALE_FACTOR).roundToInt()
            
            // 执行缩放
            val scaledBitmap = Bitmap.createScaledBitmap(resultBitmap, newWidth, newHeight, true)
            
            // 检查结果
            val newSize = getBitmapMemorySize(scaledBitmap)
            
            // 回收中间结果
            if (resultBitmap != bitmap) {
                // The new size is measured before the old bitmap is freed. The identity check
                // keeps the caller's original alive while intermediate scaled copies are recycled.
                resultBitmap.recycle()
            }
            
            resultBitmap = scaledBitmap
            currentSize = newSize
            iterationCount++
        }
        
        return resultBitmap
    }

    /**
     * 执行智能质量压缩（针对 JPEG 格式）
     * 根据图片类型选择最优格式
     */
    private fun performIntelligentQualityCompression(bitmap: Bitmap, targetSizeBytes: Long, imageType: ImageType): Bitmap {
        // 透明图片和图形类不做有损压缩
        if (imageType == ImageType.TRANSPARENT || imageType == ImageType.GRAPHIC) {
            // No lossy step for these types, so the result can stay above target.
            return bitmap // 直接返回原图
        }
        
        // 照片类使用 JPEG 分级压缩
        val qualityLevels = intArrayOf(QUALITY_HIGH, QUALITY_MEDIUM, QUALITY_LOW, QUALITY_MIN)
        var resultBitmap = bitmap
        // Tracks the size of the current best candidate. A round is kept only if it lowers this.
        var currentSize = getBitmapMemorySize(resultBitmap)
        
        for (quality in qualityLevels) {
            if (currentSize <= targetSizeBytes) {
                // Checked before each encode, so a candidate that is already small enough ends the
                // loop without further re-encoding.
                break
            }
            
            // 执行 JPEG 压缩
            val newBitmap = compressBitmapByQualityWithFormat(resultBitmap, quality, Bitmap.CompressFormat.JPEG)
            
            // The encode helper returns its own input when it fails. An identical reference
            // therefore means the round failed, and the loop goes on to the next lower quality.
            if (newBitmap != resultBitmap) {
                val newSize = getBitmapMemorySize(newBitmap)
                if (newSize >= currentSize) {
                    newBitmap.recycle()
                    // A decoded result that is no smaller is freed and ends all further rounds,
                    // since lower quality is not expected to change the in-memory size either.
                    break
                }
                currentSize = newSize
                if (resultBitmap != bitmap) {
                    // Frees the previous round's output but never this method's input, which
                    // belongs to the caller or to smartCompressBitmap.
                    resultBitmap.recycle()
                }
                if (currentSize <= targetSizeBytes) {
                    return newBitmap
                }
                resultBitmap = newBitmap
            }
        }
        
        // Reached when all four levels are used up or a round stopped the loop. This may return
        // the input itself.
        return resultBitmap
    }


    /**
     * 按指定质量压缩图片并保持格式
     * 
     * @param bitmap 要压缩的 Bitmap
     * @param quality 压缩质量 (0-100)
     * @param format 压缩格式，默认为 JPEG
     * @return 压缩后的 Bitmap，如果压缩失败返回原始数据
     */
    private fun compressBitmapByQualityWithFormat(bitmap: Bitmap, quality: Int, format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG): Bitmap {
        // Encodes into an in-memory buffer and decodes that buffer back into a new bitmap with the
        // same dimensions. Any failure returns the input instead of throwing.
        return try {
            val outputStream = ByteArrayOutputStream()
            val compressed = bitmap.compress(format, quality, outputStream)
            
            if (!compressed) {
                Logger.w(TAG, "${format}压缩失败，返回原始Bitmap")
                outputStream.close()
                return bitmap
            }
            
            val compressedData = outputStream.toByteArray()
            outputStream.close()
            
            // A null result from decodeByteArray also falls back to the input, so callers never
            // receive null.
            BitmapFactory.decodeByteArray(compressedData, 0, compressedData.size)
                ?: bitmap
        } catch (e: Exception) {
            Logger.e(TAG, "${format}质量压缩失败", e)
            bitmap
        }
    }

    /**
     * 按指定质量压缩图片
     * 使用 JPEG 格式压缩
     */
    private fun compressBitmapByQuality(bitmap: Bitmap, quality: Int): Bitmap {
        return compressBitmapByQualityWithFormat(bitmap, quality, Bitmap.CompressFormat.JPEG)
    }

    /**
     * 压缩图片（从 Uri）
     * 使用分阶段加载和智能采样以减少内存使用
     * 
     * @param context 上下文
     * @param uri 图片 Uri
     * @param maxWidth 最大宽度
     * @param maxHeight 最大高度
     * @param targetSizeBytes 目标内存大小（字节），0 表示不使用智能压缩
     */
    fun compressImage(
        context: Context,
        uri: Uri,
        maxWidth: Int = MAX_WIDTH,
        maxHeight: Int = MAX_HEIGHT,
        targetSizeBytes: Long = 0
    ): Bitmap? {
        return try {
            // 第一阶段：仅读取图片尺寸，不加载像素
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            
            // The bounds pass only fills outWidth and outHeight. If the stream cannot be opened,
            // they stay 0, and calculateInSampleSize then returns 1.
            context.contentResolver.openInputStream(uri)?.use { inputStream ->
                BitmapFactory.decodeStream(inputStream, null, options)
            }
            
            // 第二阶段：根据尺寸计算采样率
            val sampleSize = calculateInSampleSize(options, maxWidth, maxHeight)
            
            // 第三阶段：使用采样率加载图片
            val decodeOptions = BitmapFactory.Options().apply {
                // Example: a 4000x3000 source with bounds 1080x1920 gets sample size 2 and decodes
                // at about 2000x1500.
                inSampleSize = sampleSize
                inJustDecodeBounds = false
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }
            
            // A fresh stream is needed because the bounds pass has already consumed the first one.
            var bitmap = context.contentResolver.openInputStream(uri)?.use { inputStream ->
                BitmapFactory.decodeStream(inputStream, null, decodeOptions)
            }
            
            if (bitmap == null) {
                Logger.e(TAG, "解码图片失败")
                return null
            }
            
            // 应用 EXIF 方向处理
            bitmap = rotateImageIfRequired(context, bitmap, uri)
            
            // 如果指定了目标大小，使用智能压缩
            if (targetSizeBytes > 0) {
                // A nonzero target replaces plain resizing. Bounds still apply, but only through
                // inSampleSize.
                bitmap = smartCompressBitmap(bitmap, targetSizeBytes)
            } else if (bitmap.width > maxWidth || bitmap.height > maxHeight) {
                // 传统缩放（如果不使用智能压缩）
                val resized = resizeBitmap(bitmap, maxWidth, maxHeight)
                // The identity check avoids recycling the bitmap that is about to be returned, in
                // case resizeBitmap handed back the same instance.
                if (resized != bitmap) {
                    // 回收原始大图，释放内存
                    bitmap.recycle()
                    bitmap = resized
                }
            }
            
            bitmap
        } catch (e: Exception) {
            Logger.e(TAG, "压缩图片时发生异常", e)
            null
        } catch (e: OutOfMemoryError) {
            Logger.e(TAG, "压缩图片时内存不足", e)
            null
        }
    }

    /**
     * 安全解码本地图片文件
     * 使用两次解码策略避免OOM：
     * 1. 第一次：inJustDecodeBounds=true，快速读取尺寸
     * 2. 第二次：inSampleSize采样，只加载必要的像素
     * 
     * @param filePath 本地图片文件路径
     * @param maxWidth 最大宽度（默认1080）
     * @param maxHeight 最大高度（默认1920）
     * @return 解码成功的Bitmap，失败返回null
     */
    fun decodeSampledBitmapFromFile(
        filePath: String,
        maxWidth: Int = MAX_WIDTH,
        maxHeight: Int = MAX_HEIGHT
    ): Bitmap? {
        return try {
            // 第一次解码：仅读取图片尺寸，不加载像素数据
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            // Returns null on this pass but fills options with the file's dimensions.
            BitmapFactory.decodeFile(filePath, options)
            
            // 计算采样率
            val sampleSize = calculateInSampleSize(options, maxWidth, maxHeight)
            
            // 第二次解码：使用采样率加载图片，减少内存占用
            val decodeOptions = BitmapFactory.Options().apply {
                inSampleSize = sampleSize
                inJustDecodeBounds = false
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }
            
            // Null when the file is missing or not decodable; the branch below passes that
            // through.
            val bitmap = BitmapFactory.decodeFile(filePath, decodeOptions)
            
            // 应用EXIF方向处理
            if (bitmap != null) {
                // Uses the path-based overload, which treats unreadable EXIF as normal orientation
                // instead of throwing.
                rotateImageIfRequired(bitmap, filePath)
            } else {
                null
            }
        } catch (e: Exception) {
            Logger.e(TAG, "安全解码本地图片失败: $filePath", e)
            null
        } catch (e: OutOfMemoryError) {
            Logger.e(TAG, "安全解码本地图片时内存不足: $filePath", e)
            null
        }
    }

    /**
     * 计算采样率
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // outWidth and outHeight come from the earlier bounds-only decode.
        val (height: Int, width: Int) = options.run { outHeight to outWidth }
        var inSampleSize = 1

        // Zero or negative dimensions, as left by a failed bounds decode or bad bounds, keep the
        // sample size at 1.
        if (height > 0 && width > 0 && reqWidth > 0 && reqHeight > 0) {
            if (height > reqHeight || width > reqWidth) {
                val halfHeight: Int = height / 2
                val halfWidth: Int = width / 2

                // 直到宽高都小于要求尺寸为止
                while ((halfHeight / inSampleSize) >= reqHeight || (halfWidth / inSampleSize) >= reqWidth) {
                    // Doubles until both half-dimensions divided by the size fall below the
                    // bounds. For 4000x3000 within 1080x1920: at size 1, 2000 >= 1080, so it
                    // becomes 2; at size 2, 1000 and 750 both fall short, so 2 is final.
                    inSampleSize *= 2
                }
            }
        }
        return inSampleSize
    }

    /**
     * 根据 EXIF 信息旋转图片（从 Uri）
     */
    @Throws(IOException::class)
    private fun rotateImageIfRequired(context: Context, bitmap: Bitmap, uri: Uri): Bitmap {
        // A third stream is opened only to read EXIF. Any IOException from it propagates, and
        // compressImage and loadBitmapFromUri catch it.
        val exif = context.contentResolver.openInputStream(uri)?.use { inputStream ->
            ExifInterface(inputStream)
        }
        
        // A missing stream or a missing tag both count as normal orientation.
        val orientation = exif?.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_NORMAL
        ) ?: ExifInterface.ORIENTATION_NORMAL
        
        // Only the three pure rotations are handled. Mirrored or transposed orientations fall into
        // else and are returned unchanged.
        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> rotateImage(bitmap, 90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> rotateImage(bitmap, 180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> rotateImage(bitmap, 270f)
            else -> bitmap
        }
    }

    /**
     * 根据 EXIF 信息旋转图片（从文件路径）
     */
    private fun rotateImageIfRequired(bitmap: Bitmap, filePath: String): Bitmap {
        val orientation = try {
            ExifInterface(filePath).getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
        } catch (e: Exception) {
            // Any EXIF read failure counts as normal orientation, so this overload never throws.
            ExifInterface.ORIENTATION_NORMAL
        }
        
        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> rotateImage(bitmap, 90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> rotateImage(bitmap, 180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> rotateImage(bitmap, 270f)
            else -> bitmap
        }
    }

    /**
     * 旋转图片
     * 
     * 注意：旋转图片需要额外内存空间。如果内存不足，将返回原图而不进行旋转。
     */
    private fun rotateImage(bitmap: Bitmap, degrees: Float): Bitmap {
        return try {
            val matrix = Matrix()
            // postRotate turns around the origin. createBitmap with filtering then places the
            // rotated result into a new bitmap with width and height swapped for 90 and 270
            // degrees.
            matrix.postRotate(degrees)
            
            // 尝试旋转图片（创建新 Bitmap）
            val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            
            // 如果创建了新 Bitmap 且原图不再使用，回收原图以释放内存
            // 注意：如果 rotatedBitmap == bitmap，则不应回收（因为这是同一个对象）
            if (rotatedBitmap != bitmap && !bitmap.isRecycled) {
                // Recycles the input once a new bitmap exists. Callers must use only the returned
                // reference afterwards, and every caller here reassigns it.
                bitmap.recycle()
            }
            
            rotatedBitmap
        } catch (e: OutOfMemoryError) {
            // 内存不足时返回原图，不影响主流程
            Logger.e(TAG, "旋转图片时内存不足，保留原图", e)
            // The input is still usable here because recycling happens only after createBitmap
            // succeeds.
            bitmap
        }
    }

    /**
     * 保存Bitmap到文件
     * @param bitmap 要保存的Bitmap
     * @param filename 文件名（可选）
     * @param quality 图片质量（0-100）
     * @return 保存的文件路径，失败返回null
     */
    fun saveBitmapToFile(bitmap: Bitmap, filename: String? = null, quality: Int = 95): String? {
        return try {
            // Without a filename, the name comes from generateImageFileName and createImageFile
            // still appends its default jpg extension.
            val imageFile = createImageFile(filename ?: generateImageFileName())
            FileOutputStream(imageFile).use { outputStream ->
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)) {
                    // JPEG压缩失败，尝试PNG
                    Logger.w(TAG, "JPEG压缩失败，尝试PNG格式")
                    // Reached only when JPEG encoding reports false. PNG then writes to the same
                    // open stream.
                    bitmap.compress(Bitmap.CompressFormat.PNG, quality, outputStream)
                }
            }
            // Returned once the stream closes without an IOException. Other exception types are
            // not caught here.
            imageFile.absolutePath
        } catch (e: IOException) {
            Logger.e(TAG, "保存Bitmap到文件失败", e)
            null
        }
    }

    /**
     * 保存Bitmap到指定File
     * @param bitmap 要保存的Bitmap
     * @param file 目标文件
     * @param quality 图片质量（0-100）
     * @return 是否保存成功
     */
    fun saveBitmapToFile(bitmap: Bitmap, file: File, quality: Int = QUALITY_HIGH): Boolean {
        return try {
            // Always writes PNG to the given file; the quality value is passed through to
            // compress.
            FileOutputStream(file).use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, quality, outputStream)
            }
            // True means the write finished without an IOException.
            true
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 创建图片文件
     */
    fun createImageFile(fileName: String? = null, extension: String = "jpg"): File {
        // The timestamp is only used when fileName is null.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val imageFileName = fileName ?: "WARDROBE_$timeStamp"
        // Uses the shared public Pictures/Wardrobe directory, the same relative path that the
        // MediaStore branches use.
        val storageDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Wardrobe")
        if (!storageDir.exists()) {
            storageDir.mkdirs()
        }
        // Any existing file with this name is not checked for here, and FileOutputStream
        // overwrites it.
        return File(storageDir, "$imageFileName.$extension")
    }

    /**
     * 生成图片文件名
     */
    private fun generateImageFileName(): String {
        // Millisecond timestamp, so two calls within the same millisecond produce the same name.
        return "${System.currentTimeMillis()}.png"
    }

    /**
     * 删除图片文件
     */
    fun deleteImageFile(filePath: String): Boolean {
        return try {
            val file = File(filePath)
            // False when the file is missing or cannot be deleted.
            file.delete()
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 获取图片文件大小（KB）
     */
    fun getImageFileSize(filePath: String): Long {
        return try {
            val file = File(filePath)
            // Whole kilobytes by integer division: 1500 bytes gives 1. A missing file has length 0
            // and gives 0.
            file.length() / 1024
        } catch (e: Exception) {
            0
        }
    }

    /**
     * 从 Uri 加载 Bitmap
     */
    fun loadBitmapFromUri(context: Context, uri: Uri): Bitmap? {
        return try {
            val inputStream = context.contentResolver.openInputStream(uri)
            // Decodes at full resolution with no sampling, so very large sources can use a lot of
            // memory.
            val bitmap = BitmapFactory.decodeStream(inputStream)
            inputStream?.close()
            
            // Applies the same EXIF rotation as compressImage, which may recycle the just-decoded
            // bitmap.
            bitmap?.let { rotateImageIfRequired(context, it, uri) }
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 调整 Bitmap 大小
     */
    fun resizeBitmap(bitmap: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {
        val originalWidth = bitmap.width
        val originalHeight = bitmap.height
        
        if (originalWidth <= maxWidth && originalHeight <= maxHeight) {
            // Returns the same instance when it already fits, so callers compare identity before
            // recycling.
            return bitmap
        }
        
        // The smaller ratio keeps the aspect ratio and fits both bounds. For 2000x1500 into
        // 1080x1920, ratio = min(0.54, 1.28) = 0.54, giving 1080x810.
        val ratio = minOf(
            maxWidth.toFloat() / originalWidth,
            maxHeight.toFloat() / originalHeight
        )
        
        // toInt truncates, so results can be a pixel below the exact product.
        val newWidth = (originalWidth * ratio).toInt()
        val newHeight = (originalHeight * ratio).toInt()
        
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)
    }

    /**
     * 保存图片到相册
     * @param context 应用上下文
     * @param bitmap 要保存的图片
     * @param fileName 文件名（不含扩展名）
     * @return 是否保存成功
     */
    fun saveBitmapToGallery(context: Context, bitmap: Bitmap, fileName: String): Boolean {
        return try {
            // From Android 10 on, MediaStore insertion with RELATIVE_PATH replaces direct writes
            // to public storage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 使用MediaStore API（Android 10+）
            val contentValues = ContentValues().apply {
                // The extension is fixed as .png to match the PNG encoding and the MIME type.
                put(MediaStore.Images.Media.DISPLAY_NAME, "$fileName.png")
                put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Wardrobe")
            }
            
            val resolver = context.contentResolver
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            
            // A null insert result gives false.
            uri?.let { imageUri ->
                resolver.openOutputStream(imageUri)?.use { outputStream ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                }
                true
            } ?: false
        } else {
            // 旧版本API
            val imageFile = createImageFile(fileName, "png")
            FileOutputStream(imageFile).use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            }
            
            // 通知媒体库更新
            notifyMediaScanner(context, imageFile)
            true
        }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 将已有的图片文件保存到系统图库
     * 与 saveBitmapToGallery 不同，此方法直接读取文件而不创建新的Bitmap
     * 
     * @param context 应用上下文
     * @param imagePath 图片文件路径
     * @param fileName 可选的文件名（不含扩展名），如果为空则使用源文件名
     * @return 是否保存成功
     */
    fun saveImageFileToGallery(
        context: Context,
        imagePath: String,
        fileName: String? = null
    ): Boolean {
        // Checked before any gallery entry is created, so a missing source leaves nothing behind.
        val sourceFile = File(imagePath)
        if (!sourceFile.exists() || !sourceFile.isFile) {
            Logger.w(TAG, "源图片不存在，无法保存到图库: $imagePath")
            return false
        }

        // Only png, jpg, jpeg and webp are kept. Any other extension, including none, becomes png;
        // the bytes are copied unchanged either way.
        val extension = sourceFile.extension.lowercase(Locale.getDefault())
            .takeIf { it in setOf("png", "jpg", "jpeg", "webp") } ?: "png"
        val displayName = buildGalleryDisplayName(sourceFile, extension, fileName)

        return try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                val picturesDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES
                )
                val wardrobeDir = File(picturesDir, "Wardrobe")
                // mkdirs is only called when the directory is missing, and its false result aborts
                // the save.
                if (!wardrobeDir.exists() && !wardrobeDir.mkdirs()) {
                    Logger.e(TAG, "创建图库目录失败: ${wardrobeDir.absolutePath}")
                    return false
                }

                val destinationFile = File(wardrobeDir, displayName)
                // A plain byte copy, with no decoding or re-encoding.
                FileInputStream(sourceFile).use { input ->
                    FileOutputStream(destinationFile).use { output ->
                        input.copyTo(output)
                    }
                }
                // Without the scan, the copied file would not show up in the gallery.
                notifyMediaScanner(context, destinationFile)
                true
            } else {
                val values = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, displayName)
                    put(MediaStore.Images.Media.MIME_TYPE, getMimeTypeForExtension(extension))
                    put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Wardrobe")
                }

                val resolver = context.contentResolver
                // The insert creates the gallery row before any bytes are written, so later
                // failures must delete it again.
                val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                if (uri == null) {
                    Logger.e(TAG, "创建图库条目失败: $displayName")
                    return false
                }

                try {
                    resolver.openOutputStream(uri)?.use { output ->
                        FileInputStream(sourceFile).use { input ->
                            input.copyTo(output)
                        }
                    } ?: run {
                        // Deleting the row keeps an empty entry out of the gallery when no output
                        // stream is available.
                        resolver.delete(uri, null, null)
                        Logger.e(TAG, "打开图库输出流失败: $displayName")
                        return false
                    }
                    true
                } catch (writeError: Exception) {
                    // Removes the half-written row and then rethrows, so the outer catch logs the
                    // error and returns false.
                    resolver.delete(uri, null, null)
                    throw writeError
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "保存图片文件到图库失败: $imagePath", e)
            false
        }
    }

    /**
     * Fire-and-forget: MIME types are inferred and no completion callback is registered.
     */
    private fun notifyMediaScanner(context: Context, file: File) {
        MediaScannerConnection.scanFile(
            context,
            arrayOf(file.absolutePath),
            null,
            null
        )
    }

    /**
     * Examples with source coat.JPG and extension jpg: a null or blank name gives coat.jpg, shirt
     * gives shirt.jpg, and shirt.v2 is kept as is because it already contains a dot.
     */
    private fun buildGalleryDisplayName(
        sourceFile: File,
        extension: String,
        fileName: String?
    ): String {
        val sanitized = fileName?.takeIf { it.isNotBlank() }
        return when {
            sanitized == null -> {
                val nameWithoutExt = sourceFile.nameWithoutExtension.takeIf { it.isNotBlank() }
                    ?: System.currentTimeMillis().toString()
                "$nameWithoutExt.$extension"
            }
            sanitized.contains('.') -> sanitized
            else -> "$sanitized.$extension"
        }
    }

    /**
     * Unknown extensions map to image/png, matching the png fallback in saveImageFileToGallery.
     */
    private fun getMimeTypeForExtension(extension: String): String {
        return when (extension) {
            "jpg", "jpeg" -> "image/jpeg"
            "webp" -> "image/webp"
            else -> "image/png"
        }
    }

    /**
     * 加载物品图片至ImageView
     * @param imageView 目标ImageView
     * @param imageName 文件名（含扩展名）
     * @deprecated 使用 loadItemOriginalImage 或 loadItemThumbnail 代替
     */
    @Deprecated("使用 loadItemOriginalImage 或 loadItemThumbnail 代替")
    fun loadItemImage(imageView: ImageView, imageName: String) {
        // Kept for older callers; it behaves exactly like loadItemOriginalImage.
        loadItemOriginalImage(imageView, imageName)
    }

    /**
     * 加载原图至ImageView（基于文件名）
     * 自动从ImagePathManager获取绝对路径，文件不存在时显示默认灰色
     * 
     * @param imageView 目标ImageView
     * @param imageName 文件名（含扩展名）
     */
    fun loadItemOriginalImage(imageView: ImageView, imageName: String?) {
        try {
            val context = imageView.context
            
            // 从ImagePathManager获取原图绝对路径
            val originalPath = ImagePathManager.getOriginalImagePath(context, imageName)
            
            // Checking existence first sends missing files to the placeholder instead of to a
            // Glide error.
            if (!originalPath.isNullOrEmpty() && File(originalPath).exists()) {
                // 原图文件存在,使用Glide加载
                imageView.background = null
                // The background is cleared first, removing any placeholder gray left over from an
                // earlier load.
                Glide.with(context)
                    .load(File(originalPath))
                    .fitCenter()
                    .into(imageView)
            } else {
                // 原图文件不存在,显示占位图
                Logger.w(TAG, "原图文件不存在: $originalPath")
                showPlaceholderImage(imageView)
            }
            
        } catch (e: Exception) {
            Logger.e(TAG, "加载原图失败: $imageName", e)
            // Any exception, including one from ImagePathManager, ends in the placeholder instead
            // of propagating.
            showPlaceholderImage(imageView)
        }
    }

    /**
     * 加载缩略图至ImageView（基于文件名）
     * 通过ThumbnailManager获取或生成缩略图，失败时回退到原图，原图不存在时显示占位图
     * 
     * @param imageView 目标ImageView
     * @param imageName 文件名（含扩展名）
     */
    fun loadItemThumbnail(imageView: ImageView, imageName: String?) {
        try {
            val context = imageView.context
            
            // 直接隐藏背景色，保持空白
            imageView.background = null
            // Set before the asynchronous load, so the thumbnail bitmap and the Glide fallback
            // both display with the same scaling.
            imageView.scaleType = android.widget.ImageView.ScaleType.FIT_CENTER
            
            // 使用协程异步加载/生成缩略图
            thumbnailJobs.remove(imageView)?.cancel()
            // Any earlier job for this view was cancelled just above, so a reused view cannot
            // later show the image of a previous name.
            val job = CoroutineScope(Dispatchers.Main).launch {
                try {
                    // 尝试获取或生成缩略图 Bitmap
                    val thumbnailBitmap = ThumbnailManager.getOrCreateThumbnail(
                        context, 
                        imageName
                    )
                    // Throws CancellationException if the job was cancelled while the thumbnail
                    // was being fetched, which stops a stale bitmap from being set.
                    ensureActive()
                    
                    if (thumbnailBitmap != null) {
                        // Bitmap 已就绪，直接显示
                        imageView.setImageBitmap(thumbnailBitmap)
                    } else {
                        // Bitmap 未就绪，使用原图 fallback
                        val originalPath = ImagePathManager.getOriginalImagePath(context, imageName)
                        // Falls back to the full original via Glide only when the thumbnail is
                        // null and the original file exists.
                        if (!originalPath.isNullOrEmpty() && File(originalPath).exists()) {
                            Glide.with(context)
                                .load(File(originalPath))
                                .fitCenter()
                                .into(imageView)
                        } else {
                            showPlaceholderImage(imageView)
                        }
                    }
                } catch (e: CancellationException) {
                    // Rethrown so cancellation is not logged as a failure and does not replace a
                    // newer load's image with the placeholder.
                    throw e
                } catch (e: Exception) {
                    Logger.e(TAG, "加载缩略图失败: $imageName", e)
                    showPlaceholderImage(imageView)
                }
            }
            // Weak keys let entries disappear once the ImageView itself is collected.
            thumbnailJobs[imageView] = job
            job.invokeOnCompletion {
                // The identity check stops an older, cancelled job from removing the entry of a
                // newer job for the same view.
                if (thumbnailJobs[imageView] === job) thumbnailJobs.remove(imageView)
            }
        } catch (e: Exception) {
            Logger.e(TAG, "加载缩略图时发生错误: $imageName", e)
            showPlaceholderImage(imageView)
        }
    }

    /**
     * 显示默认占位图
     * 清除背景并显示灰色填充
     * @param imageView 目标ImageView
     */
    internal fun showPlaceholderImage(imageView: ImageView) {
        // 清除图片
        imageView.setImageDrawable(null)
        // 清除背景并设置纯色背景
        imageView.background = null
        // The drawable and background are cleared before the color is set, so no part of an
        // earlier image stays visible.
        imageView.setBackgroundColor(com.torlenor.wardrobe.utils.ColorManager.getGrayE8Color(imageView.context))
    }

    /**
     * 智能压缩并保存图片
     * 从 Uri 加载、智能压缩并保存到文件的完整流程
     * 
     * @param context 应用上下文
     * @param uri 图片 Uri
     * @param targetSizeBytes 目标内存大小（字节），默认3MB
     * @param filename 保存的文件名（可选）
     * @return 保存的文件路径，失败返回null
     */
    fun compressAndSaveImage(
        context: Context,
        uri: Uri,
        targetSizeBytes: Long = DEFAULT_TARGET_SIZE_BYTES,
        filename: String? = null
    ): String? {
        // compressImage uses its default 1080x1920 bounds for sampling. Because the target is
        // positive, it takes the smart-compression branch instead of resizeBitmap.
        return try {
            // 1. 从 Uri 加载并压缩图片
            val compressedBitmap = compressImage(
                context = context,
                uri = uri,
                targetSizeBytes = targetSizeBytes
            )
            
            if (compressedBitmap == null) {
                Logger.e(TAG, "压缩失败，无法保存")
                return null
            }
            
            // 2. 保存压缩后的图片到文件
            val savedPath = saveBitmapToFile(
                bitmap = compressedBitmap,
                filename = filename,
                quality = QUALITY_HIGH
            )
            
            // 3. 回收 Bitmap 释放内存
            compressedBitmap.recycle()
            
            // The bitmap is recycled only after it has been saved. The returned path is null if
            // saveBitmapToFile failed.
            savedPath
        } catch (e: Exception) {
            Logger.e(TAG, "智能压缩并保存过程中发生异常", e)
            null
        }
    }

    /**
     * 获取 Bitmap 大小信息字符串（用于调试和日志）
     * @param bitmap 要分析的 Bitmap
     * @return 包含尺寸和内存大小的信息字符串
     */
    fun getBitmapSizeInfo(bitmap: Bitmap): String {
        val memorySize = getBitmapMemorySize(bitmap)
        val width = bitmap.width
        val height = bitmap.height
        // The config can be null for some bitmaps, hence the UNKNOWN fallback.
        val config = bitmap.config?.name ?: "UNKNOWN"
        
        // Memory is shown in whole KB by integer division.
        return "尺寸: ${width}x${height}, 内存: ${memorySize / 1024}KB, 格式: $config"
    }

    /**
     * 判断 Bitmap 是否需要压缩
     * @param bitmap 要检查的 Bitmap
     * @param targetSizeBytes 目标内存大小（字节）
     * @param maxWidth 最大宽度
     * @param maxHeight 最大高度
     * @return 如果需要压缩返回 true
     */
    fun shouldCompressBitmap(
        bitmap: Bitmap,
        targetSizeBytes: Long = DEFAULT_TARGET_SIZE_BYTES,
        maxWidth: Int = MAX_WIDTH,
        maxHeight: Int = MAX_HEIGHT
    ): Boolean {
        val memorySize = getBitmapMemorySize(bitmap)
        // Any single condition is enough. A 1200x800 ARGB_8888 bitmap uses 3,840,000 bytes and is
        // also wider than 1080, so it returns true.
        return memorySize > targetSizeBytes || 
               bitmap.width > maxWidth || 
               bitmap.height > maxHeight
    }
}

/*
 * Decodes an image from a file or content URI into a mutable ARGB_8888 bitmap, shrunk by a
 * power-of-two sample size and then rotated or mirrored to match its EXIF orientation. Both public
 * entry points funnel into decode, one capping the longest side and the other capping the total
 * pixel count. decode opens the URI three separate times, in order: a header-only pass for
 * dimensions, an EXIF read, and the real decode, each stream closed by use. The oriented result
 * may be a new bitmap, in which case the decoded one is recycled.
 */
package com.torlenor.cutout.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri

import androidx.exifinterface.media.ExifInterface

import java.io.FileInputStream
import java.io.InputStream

object CutoutBitmapLoader {
    /**
     * 按最长边限制解码预览图；38MP 图片若一次性解码为 ARGB_8888 会占用约 152MB。
     */
    fun decodePreview(context: Context, uri: Uri, maxSide: Int = 1536): Bitmap {
        // Example: a 4000x3000 image with maxSide 1536 goes through sample 2 (2000 wide, still too
        // big) to sample 4, giving 1000x750 before orientation.
        return decode(context, uri, maxSide = maxSide, maxPixels = null)
    }

    /** 按像素预算解码导出图，仅在超出预算时增大 sample size。 */
    fun decodeForExport(context: Context, uri: Uri, maxPixels: Long = 32_000_000): Bitmap {
        // A null maxSide makes decode skip the side limit and take the pixel-budget branch.
        return decode(context, uri, maxSide = null, maxPixels = maxPixels)
    }

    private fun decode(context: Context, uri: Uri, maxSide: Int?, maxPixels: Long?): Bitmap {
        // With inJustDecodeBounds only the header is read, filling outWidth and outHeight without
        // allocating pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        (openInputStream(context, uri) ?: error("Unable to open image: $uri")).use { stream ->
            BitmapFactory.decodeStream(stream, null, bounds)
        }
        // Non-positive dimensions mean the header could not be parsed, and this throws
        // IllegalArgumentException.
        require(bounds.outWidth > 0 && bounds.outHeight > 0) { "Unsupported image: $uri" }

        var sampleSize = 1
        // maxSide wins when both limits are given; if both are null, sampleSize stays 1.
        when {
            // inSampleSize 只能是 2 的幂；使用尺寸预算所需的最小幂，避免解码后立即超过预算。
            maxSide != null -> while (
                bounds.outWidth / sampleSize > maxSide || bounds.outHeight / sampleSize > maxSide
            ) {
                // Integer division truncates, so a 3073-pixel side passes at sample 2 because 3073
                // / 2 is 1536.
                sampleSize *= 2
            }
            maxPixels != null -> {
                // Floating-point ratio keeps fractions, e.g. 8000x6000 = 48M over 32M gives 1.5, so
                // sample becomes 2 and output is 12MP; any ratio above 1 reduces size.
                val requiredSampleSize = kotlin.math.ceil(
                    kotlin.math.sqrt(
                        ((bounds.outWidth.toLong() * bounds.outHeight).toDouble() / maxPixels)
                            .coerceAtLeast(1.0)
                    )
                ).toInt().coerceAtLeast(1)
                // Rounds the required factor up to a power of two, so a required 3 becomes 4.
                while (sampleSize < requiredSampleSize) sampleSize *= 2
            }
        }
        // 读取 EXIF Orientation，解码后据此旋转或翻转；读取失败时按正常方向处理。
        val orientation = runCatching {
            // A fresh stream is needed because the bounds stream is already consumed. A null
            // stream or any exception falls back to ORIENTATION_NORMAL.
            openInputStream(context, uri)?.use { input ->
                ExifInterface(input).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL,
                )
            }
        }.getOrNull() ?: ExifInterface.ORIENTATION_NORMAL
        val options = BitmapFactory.Options().apply {
            inSampleSize = sampleSize
            inPreferredConfig = Bitmap.Config.ARGB_8888
            inMutable = true
        }
        // A null result from decodeStream or from opening the stream throws IllegalStateException.
        val bitmap = openInputStream(context, uri)
            ?.use { stream -> BitmapFactory.decodeStream(stream, null, options) }
            ?: error("Unable to decode image: $uri")
        return applyOrientation(bitmap, orientation)
    }

    private fun openInputStream(context: Context, uri: Uri): InputStream? {
        // file URIs are read straight from their path, and a null path yields a null stream that
        // the callers turn into an error. Every other scheme goes through ContentResolver.
        return when (uri.scheme) {
            "file" -> uri.path?.let(::FileInputStream)
            else -> context.contentResolver.openInputStream(uri)
        }
    }

    private fun applyOrientation(bitmap: Bitmap, orientation: Int): Bitmap {
        val matrix = Matrix()
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.setRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.setRotate(180f)
            // -90 degrees is the same as 270 degrees clockwise.
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.setRotate(-90f)
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.setScale(-1f, 1f)
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> matrix.setScale(1f, -1f)
            ExifInterface.ORIENTATION_TRANSPOSE -> {
                matrix.setRotate(90f)
                // postScale runs after the rotation, so transpose is a 90-degree turn followed by
                // a horizontal mirror.
                matrix.postScale(-1f, 1f)
            }
            ExifInterface.ORIENTATION_TRANSVERSE -> {
                matrix.setRotate(-90f)
                matrix.postScale(-1f, 1f)
            }
            else -> return bitmap
        }
        val oriented = Bitmap.createBitmap(
            bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true
        )
        // The identity check keeps the returned bitmap from being recycled. Otherwise the input,
        // owned by this loader, is freed.
        if (oriented !== bitmap) bitmap.recycle()
        return oriented
    }
}

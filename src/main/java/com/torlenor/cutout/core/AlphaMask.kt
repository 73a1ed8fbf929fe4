/*
 * Holds a width-by-height grid of 0–255 coverage values in one byte array, indexed row-major as y
 * * width + x and always read as unsigned. Companion factories build a mask that is all zero, all
 * 255, from raw bytes, or from a bitmap's alpha channel. The mask can also be turned back into an
 * ARGB bitmap or resampled bilinearly. Every instance passes the constructor's checks.
 */
package com.torlenor.cutout.core

import android.graphics.Bitmap
import kotlin.math.floor

/**
 * Single-channel 8-bit alpha mask stored row by row.
 */
class AlphaMask private constructor(
    val width: Int,
    val height: Int,
    internal val pixels: ByteArray
) {
    /**
     * Zero or negative sizes throw here, so empty(0, 0) fails instead of making a zero-size mask.
     */
    init {
        require(width > 0 && height > 0) { "Mask dimensions must be positive" }
        require(pixels.size == width * height) { "Mask data size does not match dimensions" }
    }

    /**
     * The byte is masked to unsigned, so a stored 0xff reads as 255 rather than -1; coordinates
     * are not range-checked.
     */
    fun alphaAt(x: Int, y: Int): Int = pixels[y * width + x].toInt() and 0xff

    /**
     * Returns a copy, so the caller cannot change this mask's pixels.
     */
    fun toByteArray(): ByteArray = pixels.copyOf()

    /**
     * Scans the whole array on every read.
     */
    val isEmpty: Boolean get() = pixels.all { (it.toInt() and 0xff) == 0 }

    fun toAlphaBitmap(): Bitmap {
        // The RGB channels are white and the alpha sits in the top byte, e.g. alpha 128 becomes
        // 0x80ffffff.
        val colors = IntArray(pixels.size) { index ->
            val alpha = pixels[index].toInt() and 0xff
            (alpha shl 24) or 0x00ffffff
        }
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888)
    }

    /** Bilinear resampling to the target size. */
    fun resized(targetWidth: Int, targetHeight: Int): AlphaMask {
        require(targetWidth > 0 && targetHeight > 0)
        // Returns this same instance, not a copy.
        if (targetWidth == width && targetHeight == height) return this

        val output = ByteArray(targetWidth * targetHeight)
        val xScale = width.toFloat() / targetWidth
        val yScale = height.toFloat() / targetHeight
        for (y in 0 until targetHeight) {
            // Maps pixel centres: for width 4 and target 2, xScale is 2, so x = 0 gives 0.5 and
            // blends source columns 0 and 1 equally.
            val sourceY = ((y + 0.5f) * yScale - 0.5f).coerceIn(0f, height - 1f)
            val y0 = floor(sourceY).toInt()
            val y1 = (y0 + 1).coerceAtMost(height - 1)
            val yWeight = sourceY - y0
            for (x in 0 until targetWidth) {
                val sourceX = ((x + 0.5f) * xScale - 0.5f).coerceIn(0f, width - 1f)
                val x0 = floor(sourceX).toInt()
                val x1 = (x0 + 1).coerceAtMost(width - 1)
                val xWeight = sourceX - x0
                val top = alphaAt(x0, y0) * (1f - xWeight) + alphaAt(x1, y0) * xWeight
                val bottom = alphaAt(x0, y1) * (1f - xWeight) + alphaAt(x1, y1) * xWeight
                val value = top * (1f - yWeight) + bottom * yWeight
                // toInt truncates, so 127.9 is stored as 127.
                output[y * targetWidth + x] = value.toInt().coerceIn(0, 255).toByte()
            }
        }
        // No copy is needed because output was just allocated here.
        return fromBytes(targetWidth, targetHeight, output, copy = false)
    }

    companion object {
        fun empty(width: Int, height: Int): AlphaMask = AlphaMask(width, height, ByteArray(width * height))

        fun opaque(width: Int, height: Int): AlphaMask =
            AlphaMask(width, height, ByteArray(width * height) { 0xff.toByte() })

        fun fromBytes(width: Int, height: Int, pixels: ByteArray, copy: Boolean = true): AlphaMask =
            AlphaMask(width, height, if (copy) pixels.copyOf() else pixels)

        /**
         * If every pixel has alpha 255, the result is an all-zero mask, not an opaque one.
         */
        fun fromBitmapAlphaOrEmpty(bitmap: Bitmap): AlphaMask {
            val row = IntArray(bitmap.width)
            val output = ByteArray(bitmap.width * bitmap.height)
            var hasMatte = false
            for (y in 0 until bitmap.height) {
                bitmap.getPixels(row, 0, bitmap.width, 0, y, bitmap.width, 1)
                for (x in 0 until bitmap.width) {
                    val alpha = row[x] ushr 24
                    output[y * bitmap.width + x] = alpha.toByte()
                    if (alpha < 255) hasMatte = true
                }
            }
            return if (hasMatte) AlphaMask(bitmap.width, bitmap.height, output) else empty(bitmap.width, bitmap.height)
        }
    }
}

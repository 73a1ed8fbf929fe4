/*
 * Softens an alpha mask along its edges using the photo's colours. The mask is first grown or
 * shrunk by the edge offset. Then each pixel on or next to an alpha edge is blended toward a
 * weighted average of the mask values near it. The weights fall with distance and with RGB
 * difference from the centre pixel, so the smoothed edge follows colour changes in the source.
 * Source pixels are always read at mask resolution, and the bitmap is rescaled when the sizes
 * differ.
 */
package com.torlenor.cutout.core

import android.graphics.Bitmap
import kotlin.math.abs

object EdgeAwareMaskRefiner {
    fun refine(
        source: Bitmap,
        mask: AlphaMask,
        options: EdgeRefineOptions,
    ): AlphaMask {
        // The radius is held to 1..6, so the sampling window is at most 13×13 pixels.
        val radius = options.radius.coerceIn(1, 6)
        val offsetMask = when {
            // A positive offset dilates and a negative one erodes, each by at most 6 pixels; zero
            // leaves the mask as given.
            options.edgeOffset > 0 -> morphology(mask, options.edgeOffset.coerceAtMost(6), dilate = true)
            options.edgeOffset < 0 -> morphology(mask, -options.edgeOffset.coerceAtLeast(-6), dilate = false)
            else -> mask
        }
        val sourcePixels = if (source.width == mask.width && source.height == mask.height) {
            IntArray(mask.width * mask.height).also { source.getPixels(it, 0, mask.width, 0, 0, mask.width, mask.height) }
        } else {
            // A filtered rescale to mask size; the temporary bitmap is recycled once its pixels
            // have been copied out.
            val resized = Bitmap.createScaledBitmap(source, mask.width, mask.height, true)
            IntArray(mask.width * mask.height).also { resized.getPixels(it, 0, mask.width, 0, 0, mask.width, mask.height) }
                .also { resized.recycle() }
        }
        val output = offsetMask.toByteArray()
        val semantic = offsetMask.pixels
        // With the default sigma of 36 this is 36*36*3 = 3888; the floor of 1 keeps the divisor
        // away from zero for tiny sigmas.
        val sigmaSquared = (options.colorSigma * options.colorSigma * 3f).coerceAtLeast(1f)
        val strength = options.strength.coerceIn(0f, 1f)

        for (y in 0 until mask.height) {
            for (x in 0 until mask.width) {
                val index = y * mask.width + x
                // Only edge pixels are refined; every other pixel keeps the value it has after the
                // offset step.
                if (!isBoundary(semantic, mask.width, mask.height, x, y)) continue
                val center = sourcePixels[index]
                var weighted = 0f
                var weightSum = 0f
                for (sy in (y - radius).coerceAtLeast(0)..(y + radius).coerceAtMost(mask.height - 1)) {
                    for (sx in (x - radius).coerceAtLeast(0)..(x + radius).coerceAtMost(mask.width - 1)) {
                        val sourceIndex = sy * mask.width + sx
                        // This is the city-block step count |dx|+|dy|, so a diagonal neighbour has
                        // spatial weight 1/(1+2) = 1/3.
                        val distanceSquared = abs(sx - x) + abs(sy - y)
                        val spatialWeight = 1f / (1f + distanceSquared.toFloat())
                        // The colour weight is 1 for identical colours and 0.5 when the squared
                        // RGB difference equals sigmaSquared.
                        val colorWeight = 1f / (1f + colorDistanceSquared(center, sourcePixels[sourceIndex]) / sigmaSquared)
                        val weight = spatialWeight * colorWeight
                        weighted += (semantic[sourceIndex].toInt() and 0xff) * weight
                        weightSum += weight
                    }
                }
                val original = semantic[index].toInt() and 0xff
                val smooth = if (weightSum > 0f) weighted / weightSum else original.toFloat()
                // Moves linearly from original toward smooth by strength; for example, original
                // 255, smooth 155 and strength 0.72 give 255 − 72 = 183.
                output[index] = (original + (smooth - original) * strength).toInt()
                    .coerceIn(0, 255)
                    .toByte()
            }
        }
        return AlphaMask.fromBytes(mask.width, mask.height, output, false)
    }

    /**
     * Takes the max (dilate) or min (erode) over a square window of side 2·radius+1, clipped at
     * the image borders.
     */
    private fun morphology(mask: AlphaMask, radius: Int, dilate: Boolean): AlphaMask {
        val output = ByteArray(mask.width * mask.height)
        for (y in 0 until mask.height) {
            for (x in 0 until mask.width) {
                var result = if (dilate) 0 else 255
                // Stop scanning the neighbourhood once the value is saturated
                window@ for (sy in (y - radius).coerceAtLeast(0)..(y + radius).coerceAtMost(mask.height - 1)) {
                    for (sx in (x - radius).coerceAtLeast(0)..(x + radius).coerceAtMost(mask.width - 1)) {
                        val value = mask.alphaAt(sx, sy)
                        result = if (dilate) maxOf(result, value) else minOf(result, value)
                        if (dilate && result == 255 || !dilate && result == 0) break@window
                    }
                }
                output[y * mask.width + x] = result.toByte()
            }
        }
        return AlphaMask.fromBytes(mask.width, mask.height, output, false)
    }

    /**
     * Any partial alpha (1..254) counts as edge. A fully clear or fully opaque pixel counts only
     * if one of its four neighbours differs. At the border the clamped neighbour is the pixel
     * itself, so that side never differs.
     */
    private fun isBoundary(
        alpha: ByteArray,
        width: Int,
        height: Int,
        x: Int,
        y: Int,
    ): Boolean {
        val center = alpha[y * width + x].toInt() and 0xff
        if (center in 1..254) return true
        val left = alpha[y * width + (x - 1).coerceAtLeast(0)].toInt() and 0xff
        val right = alpha[y * width + (x + 1).coerceAtMost(width - 1)].toInt() and 0xff
        val up = alpha[(y - 1).coerceAtLeast(0) * width + x].toInt() and 0xff
        val down = alpha[(y + 1).coerceAtMost(height - 1) * width + x].toInt() and 0xff
        return left != center || right != center || up != center || down != center
    }

    /**
     * Gives the squared RGB distance between two ARGB ints, ignoring alpha; the largest result is
     * 3·255² = 195075.
     */
    private fun colorDistanceSquared(first: Int, second: Int): Float {
        val red = ((first shr 16) and 0xff) - ((second shr 16) and 0xff)
        val green = ((first shr 8) and 0xff) - ((second shr 8) and 0xff)
        val blue = (first and 0xff) - (second and 0xff)
        return (red * red + green * green + blue * blue).toFloat()
    }
}

/*
 * Cuts a bitmap out with a mask. Each pixel's own alpha is multiplied by the mask, sampled
 * bilinearly at that pixel's position, and the product is written back as the new alpha. After
 * that, semi-transparent edge pixels can have their colour replaced by the colour of nearby solid
 * pixels. applyMask first builds the product alphas in exportAlpha, then writes them into the
 * bitmap, and finally passes exportAlpha to the edge pass. The edge pass finds boundaries and
 * interior pixels from that array, not by reading the bitmap. A mutable ARGB_8888 source is
 * changed in place and returned; any other source is copied first.
 */
package com.torlenor.cutout.core

import android.graphics.Bitmap
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max

object BitmapMaskExporter {
    fun applyMask(source: Bitmap, mask: AlphaMask, defringeRadius: Int = 2): Bitmap {
        // In this case the caller's bitmap itself is modified.
        val working = if (source.isMutable && source.config == Bitmap.Config.ARGB_8888) {
            source
        } else {
            source.copy(Bitmap.Config.ARGB_8888, true)
        }
        val row = IntArray(working.width)
        val exportAlpha = ByteArray(working.width * working.height)

        // Example: a 1000x600 image has long edge 1000, so the proportional radius is ceil(7.81) =
        // 8; with the default maximum of 2 the result is 2, and with a maximum of 30 it is 8.
        val effectiveDefringeRadius = adaptiveDefringeRadius(working.width, working.height, defringeRadius)
        for (y in 0 until working.height) {
            working.getPixels(row, 0, working.width, 0, y, working.width, 1)
            for (x in 0 until working.width) {
                val sourceAlpha = row[x] ushr 24
                val matteAlpha = sampleMask(mask, x, y, working.width, working.height)
                // Example: source alpha 200 and mask 128 give 200 * 128 / 255 = 100 after integer
                // division.
                exportAlpha[y * working.width + x] = (sourceAlpha * matteAlpha / 255).toByte()
            }
        }

        for (y in 0 until working.height) {
            working.getPixels(row, 0, working.width, 0, y, working.width, 1)
            for (x in 0 until working.width) {
                // Infix calls evaluate left to right, so this is (alpha and 0xff) shl 24, and the
                // RGB bits stay as they were.
                row[x] = (row[x] and 0x00ffffff) or (exportAlpha[y * working.width + x].toInt() and 0xff shl 24)
            }
            working.setPixels(row, 0, working.width, 0, y, working.width, 1)
        }
        if (effectiveDefringeRadius > 0) decontaminateEdges(working, exportAlpha, effectiveDefringeRadius)
        working.setHasAlpha(true)
        return working
    }

    private fun adaptiveDefringeRadius(width: Int, height: Int, requestedMaximum: Int): Int {
        if (requestedMaximum <= 0) return 0
        val longEdge = max(width, height)
        // Scales with the long edge (at least 2), capped at 24 and at the requested maximum.
        val proportionalRadius = ceil(longEdge / 128f).toInt().coerceAtLeast(2)
        return proportionalRadius.coerceAtMost(24).coerceAtMost(requestedMaximum)
    }

    private fun sampleMask(mask: AlphaMask, x: Int, y: Int, width: Int, height: Int): Int {
        // Uses the same pixel-centre mapping as AlphaMask.resized, so the mask may differ in size
        // from the bitmap.
        val maskX = ((x + 0.5f) * mask.width / width - 0.5f).coerceIn(0f, mask.width - 1f)
        val maskY = ((y + 0.5f) * mask.height / height - 0.5f).coerceIn(0f, mask.height - 1f)
        val x0 = floor(maskX).toInt()
        val y0 = floor(maskY).toInt()
        val x1 = (x0 + 1).coerceAtMost(mask.width - 1)
        val y1 = (y0 + 1).coerceAtMost(mask.height - 1)
        val xWeight = maskX - x0
        val yWeight = maskY - y0
        val top = mask.alphaAt(x0, y0) * (1f - xWeight) + mask.alphaAt(x1, y0) * xWeight
        val bottom = mask.alphaAt(x0, y1) * (1f - xWeight) + mask.alphaAt(x1, y1) * xWeight
        return (top * (1f - yWeight) + bottom * yWeight).toInt().coerceIn(0, 255)
    }

    /**
     * Replaces the colour of semi-transparent pixels on the mask boundary with the colour of the
     * nearest deep interior pixel within [radius], keeping their alpha.
     */
    private fun decontaminateEdges(bitmap: Bitmap, alpha: ByteArray, radius: Int) {
        val width = bitmap.width
        val height = bitmap.height
        // Interior tests need a one-pixel border on every side, so bitmaps narrower or shorter
        // than 3 are left as they are.
        if (width < 3 || height < 3) return
    val row = IntArray(width)
        for (y in 0 until height) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1)
            for (x in 0 until width) {
                val foreground = alpha[y * width + x].toInt() and 0xff
                // Only semi-transparent pixels (alpha 1..247) on the mask boundary are recoloured.
                if (foreground == 0 || foreground > 247 || !isMaskBoundary(alpha, width, height, x, y)) continue
                // Source pixels have alpha of at least 248 and are never recoloured, so changes
                // from earlier rows cannot affect later lookups; only RGB is copied and the edge
                // pixel keeps its alpha.
                findDeepInterior(alpha, width, height, x, y, radius)?.let { (sourceX, sourceY) ->
                    row[x] = (bitmap.getPixel(sourceX, sourceY) and 0x00ffffff) or (row[x] and 0xff000000.toInt())
                }
            }
            bitmap.setPixels(row, 0, width, 0, y, width, 1)
        }
    }

    private fun isMaskBoundary(alpha: ByteArray, width: Int, height: Int, x: Int, y: Int): Boolean {
        val center = alpha[y * width + x].toInt() and 0xff
        // At the image edges, neighbour indices are clamped onto the pixel itself.
        if (center == 0) return false
        val leftAlpha = alpha[y * width + (x - 1).coerceAtLeast(0)].toInt() and 0xff
        val rightAlpha = alpha[y * width + (x + 1).coerceAtMost(width - 1)].toInt() and 0xff
        val topAlpha = alpha[(y - 1).coerceAtLeast(0) * width + x].toInt() and 0xff
        val bottomAlpha = alpha[(y + 1).coerceAtMost(height - 1) * width + x].toInt() and 0xff
        val hasNeighborBelow = leftAlpha < center || rightAlpha < center || topAlpha < center || bottomAlpha < center
        // A pixel counts as boundary when it is below 248 or when any of its four neighbours has
        // lower alpha.
        return center < 248 || hasNeighborBelow
    }

    private fun findDeepInterior(alpha: ByteArray, width: Int, height: Int, x: Int, y: Int, radius: Int): Pair<Int, Int>? {
        // Searches square rings at Chebyshev distance 1, 2, and so on, so nearer rings win; within
        // a ring the first match in row-then-column order is used.
        for (ring in 1..radius) {
            // The window is clamped to 1..width-2 and 1..height-2 so that isInterior's neighbour
            // reads stay inside the array.
            val left = (x - ring).coerceAtLeast(1)
            val right = (x + ring).coerceAtMost(width - 2)
            val top = (y - ring).coerceAtLeast(1)
            val bottom = (y + ring).coerceAtMost(height - 2)
            for (sampleY in top..bottom) {
                for (sampleX in left..right) {
                    // Skips cells from inner rings, which were already checked.
                    if (max(abs(sampleX - x), abs(sampleY - y)) != ring) continue
                    if (isInterior(alpha, width, sampleX, sampleY)) return sampleX to sampleY
                }
            }
        }
        // With no match, the caller leaves the pixel's colour unchanged.
        return null
    }

    /**
     * Requires 1 <= x <= width-2 and 1 <= y <= height-2; the pixel and its four neighbours must
     * all be at least 248.
     */
    private fun isInterior(alpha: ByteArray, width: Int, x: Int, y: Int): Boolean {
        val index = y * width + x
        return (alpha[index].toInt() and 0xff) >= 248 &&
            (alpha[index - 1].toInt() and 0xff) >= 248 &&
            (alpha[index + 1].toInt() and 0xff) >= 248 &&
            (alpha[(y - 1) * width + x].toInt() and 0xff) >= 248 &&
            (alpha[(y + 1) * width + x].toInt() and 0xff) >= 248
    }
}

/*
 * Picks one representative colour from a bitmap and returns it as a "#RRGGBB" string, or null when
 * the bitmap is missing, recycled or empty. The image is first shrunk so its longer side is at
 * most MAX_SIDE. The border is then sampled to guess a background colour. Every pixel with alpha
 * of at least 32 goes into a coarse colour bucket, weighted to favour the centre and to discount
 * the border and background-like colours. The bucket with the highest score wins, and its weighted
 * mean colour is returned.
 */
package com.torlenor.wardrobe.utils.color

import android.graphics.Bitmap
import android.graphics.Color
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sqrt

object DominantColorExtractor {
    private const val MAX_SIDE = 220
    /**
     * Quantization step for the main buckets, so each channel falls into one of 22 bins (0..21),
     * since 255 / 12 = 21.
     */
    private const val BUCKET_STEP = 12

    fun extract(bitmap: Bitmap?): String? {
        if (bitmap == null || bitmap.isRecycled || bitmap.width <= 0 || bitmap.height <= 0) return null
        val sampled = downSample(bitmap)
        return try {
            extractFromSampled(sampled)
        } finally {
            // The identity check recycles only a bitmap made by downSample; when no scaling
            // happened, the caller's bitmap is left untouched.
            if (sampled !== bitmap) {
                sampled.recycle()
            }
        }
    }

    private fun downSample(bitmap: Bitmap): Bitmap {
        val maxSide = max(bitmap.width, bitmap.height)
        if (maxSide <= MAX_SIDE) return bitmap
        // Example: 1000x500 gives a ratio of 0.22 and a target of 220x110. coerceAtLeast(1) stops
        // a very thin image from rounding a side to zero.
        val ratio = MAX_SIDE.toFloat() / maxSide.toFloat()
        val targetWidth = (bitmap.width * ratio).roundToInt().coerceAtLeast(1)
        val targetHeight = (bitmap.height * ratio).roundToInt().coerceAtLeast(1)
        return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true)
    }

    private fun extractFromSampled(bitmap: Bitmap): String? {
        // The background is needed before the loop because each pixel's weight depends on it. A
        // null background disables both this weighting and the penalty in score.
        val background = estimateBackground(bitmap)
        val buckets = linkedMapOf<Int, Bucket>()
        val centerX = (bitmap.width - 1) / 2.0
        val centerY = (bitmap.height - 1) / 2.0
        // This is the centre-to-corner distance, so centerWeight runs from 2.0 at the centre to
        // 1.0 at a corner. The 1.0 floor avoids dividing by zero on a 1x1 bitmap.
        val maxDistance = sqrt(centerX * centerX + centerY * centerY).coerceAtLeast(1.0)

        for (y in 0 until bitmap.height) {
            for (x in 0 until bitmap.width) {
                val color = bitmap.getPixel(x, y)
                if (Color.alpha(color) < 32) continue

                // Pixels near the center count more; edge and background-like pixels count less.
                val dx = x - centerX
                val dy = y - centerY
                val centerWeight = 1.0 - (sqrt(dx * dx + dy * dy) / maxDistance) + 1.0
                val edgeWeight = if (isEdgePixel(x, y, bitmap.width, bitmap.height)) 0.55 else 1.0
                // Example: a corner pixel matching the background weighs 1.0 * 0.55 * 0.35 ≈ 0.19,
                // while a centre pixel of another colour weighs 2.0.
                val backgroundWeight = if (background != null && colorDistance(color, background) < 34.0) 0.35 else 1.0
                val weight = centerWeight * edgeWeight * backgroundWeight
                val key = bucketKey(color, BUCKET_STEP)
                val bucket = buckets.getOrPut(key) { Bucket() }
                bucket.add(color, weight)
            }
        }

        // maxByOrNull yields null only when no pixel passed the alpha filter, and then the plain
        // average is tried.
        val best = buckets.values.maxByOrNull { it.score(background) } ?: return fallbackAverage(bitmap)
        // The result is the bucket's weighted mean, not its bin colour, so it can fall anywhere
        // inside the 12-wide bin.
        return HexColorUtils.fromRgb(best.red / best.weight, best.green / best.weight, best.blue / best.weight)
    }

    private fun estimateBackground(bitmap: Bitmap): Int? {
        // The border band is a fourteenth of the shorter side, with a minimum of 2 pixels; 220x110
        // gives a 7-pixel band.
        val edgeBand = (minOf(bitmap.width, bitmap.height) / 14).coerceAtLeast(2)
        val counts = linkedMapOf<Int, Int>()
        var total = 0
        for (y in 0 until bitmap.height) {
            for (x in 0 until bitmap.width) {
                if (x < edgeBand || y < edgeBand || x >= bitmap.width - edgeBand || y >= bitmap.height - edgeBand) {
                    val color = bitmap.getPixel(x, y)
                    // This alpha cutoff is stricter than the main pass, so semi-transparent
                    // margins don't vote for the background.
                    if (Color.alpha(color) < 96) continue
                    total++
                    val key = bucketKey(color, 16)
                    counts[key] = (counts[key] ?: 0) + 1
                }
            }
        }
        if (total < 24) return null
        val best = counts.maxByOrNull { it.value } ?: return null
        // A background is accepted only with at least 24 samples and when the top bin holds at
        // least 18% of them; for example, 1000 samples need 180 in one bin.
        if (best.value < total * 0.18f) return null
        return colorFromBucket(best.key, 16)
    }

    /**
     * Returns the unweighted mean of pixels with alpha of at least 32, or null when there are
     * none.
     */
    private fun fallbackAverage(bitmap: Bitmap): String? {
        var red = 0.0
        var green = 0.0
        var blue = 0.0
        var count = 0.0
        for (y in 0 until bitmap.height) {
            for (x in 0 until bitmap.width) {
                val color = bitmap.getPixel(x, y)
                if (Color.alpha(color) < 32) continue
                red += Color.red(color).toDouble()
                green += Color.green(color).toDouble()
                blue += Color.blue(color).toDouble()
                count += 1.0
            }
        }
        if (count <= 0.0) return null
        return HexColorUtils.fromRgb(red / count, green / count, blue / count)
    }

    // Packs the quantized channels into one key: red in bits 16+, green in bits 8+, blue in the low byte.
    private fun bucketKey(color: Int, step: Int): Int {
        // Example with step 12: (200, 100, 50) quantizes to 16, 8, 4, giving 0x100804.
        val value = (Color.red(color) / step shl 16) or
            (Color.green(color) / step shl 8) or
            (Color.blue(color) / step)
        return value
    }

    private fun colorFromBucket(key: Int, step: Int): Int {
        // Reverses bucketKey by returning each bin's middle; a channel index of 12 with step 16
        // gives 12 * 16 + 8 = 200.
        val halfStep = step / 2
        val red = ((key shr 16) and 0xff) * step + halfStep
        val green = ((key shr 8) and 0xff) * step + halfStep
        val blue = (key and 0xff) * step + halfStep
        return Color.rgb(red.coerceIn(0, 255), green.coerceIn(0, 255), blue.coerceIn(0, 255))
    }

    private fun isEdgePixel(x: Int, y: Int, width: Int, height: Int): Boolean {
        // This band is wider than estimateBackground's: an eighth of the shorter side, at least 3,
        // so 220x110 marks 13 pixels on each side.
        val band = (minOf(width, height) / 8).coerceAtLeast(3)
        return x < band || y < band || x >= width - band || y >= height - band
    }

    private fun colorDistance(first: Int, second: Int): Double {
        val dr = Color.red(first) - Color.red(second)
        val dg = Color.green(first) - Color.green(second)
        val db = Color.blue(first) - Color.blue(second)
        // Euclidean RGB distance, from 0 up to about 441.7 for black against white.
        return sqrt((dr * dr + dg * dg + db * db).toDouble())
    }

    private class Bucket {
        var red = 0.0
        var green = 0.0
        var blue = 0.0
        var weight = 0.0

        fun add(color: Int, value: Double) {
            red += Color.red(color) * value
            green += Color.green(color) * value
            blue += Color.blue(color) * value
            weight += value
            val hsv = FloatArray(3)
            Color.colorToHSV(color, hsv)
            saturationWeight += hsv[1] * value
        }

        private var saturationWeight = 0.0

        /**
         * Scales the weight up by at most 22% for saturation, by 0.58 when the mean lies within 42
         * of the background, and by 0.82 near black or white. Example: weight 100 with saturation
         * 0.5 and no penalties scores 111.
         */
        fun score(background: Int?): Double {
            if (weight <= 0.0) return 0.0
            val avg = Color.rgb(
                (red / weight).roundToInt().coerceIn(0, 255),
                (green / weight).roundToInt().coerceIn(0, 255),
                (blue / weight).roundToInt().coerceIn(0, 255)
            )
            val avgSaturation = saturationWeight / weight
            val saturationBoost = 1.0 + avgSaturation * 0.22
            val backgroundPenalty = if (background != null && colorDistance(avg, background) < 42.0) 0.58 else 1.0
            val lightnessPenalty = if (avgLightness(avg) < 0.06 || avgLightness(avg) > 0.96) 0.82 else 1.0
            return weight * saturationBoost * backgroundPenalty * lightnessPenalty
        }

        private fun avgLightness(color: Int): Double {
            val maxComp = maxOf(Color.red(color), Color.green(color), Color.blue(color))
            val minComp = minOf(Color.red(color), Color.green(color), Color.blue(color))
            // HSL lightness scaled to 0..1, so white gives 1.0 and black 0.0.
            return (maxComp + minComp) / 510.0
        }
    }

}

package com.torlenor.cutout.core

import android.graphics.Bitmap

object TransparentBitmapTrimmer {

    /**
     * Crops [source] to the bounds of its non-transparent pixels.
     * Returns null when every pixel is fully transparent.
     */
    fun trim(source: Bitmap): Bitmap? {
        // Without an alpha channel every pixel counts as opaque, so the bounds would always be the
        // full image.
        if (!source.hasAlpha()) return source

        // Bounds start inverted so the first opaque pixel sets all four edges.
        var left = source.width
        var top = source.height
        var right = -1
        var bottom = -1
        // One reusable row buffer keeps memory at width ints instead of the whole image.
        val pixels = IntArray(source.width)

        for (y in 0 until source.height) {
            source.getPixels(pixels, 0, source.width, 0, y, source.width, 1)
            for (x in pixels.indices) {
                // Skip pixels whose alpha channel is zero.
                if ((pixels[x] ushr 24) == 0) continue
                if (x < left) left = x
                if (x > right) right = x
                if (y < top) top = y
                if (y > bottom) bottom = y
            }
        }

        // Bounds still inverted means no pixel had non-zero alpha.
        if (right < left || bottom < top) return null
        // Returns the same instance when nothing is cropped, so callers must not assume a new
        // bitmap.
        if (left == 0 && top == 0 && right == source.width - 1 && bottom == source.height - 1) {
            return source
        }
        return Bitmap.createBitmap(source, left, top, right - left + 1, bottom - top + 1)
    }
}

/*
 * Pixel-level helpers for preparing try-on images: one composites a bitmap onto opaque white, one
 * rewrites a bitmap to match an EXIF orientation code, and one reads a file's leading bytes to
 * pick a jpg, png or webp extension. Both bitmap helpers copy one source row at a time into a
 * reusable IntArray and write it into a new ARGB_8888 bitmap, so the source is left untouched.
 */
package com.torlenor.wardrobe.ui.tryon

import android.graphics.Bitmap
import android.graphics.Color
import java.io.File

internal object TryOnImageUtils {

    /**
     * Fully transparent pixels become pure white and fully opaque ones pass through unchanged.
     * Every other pixel has each channel mixed with white in proportion to its alpha, so the
     * result has no transparency left.
     */
    fun flattenOnWhiteBackground(source: Bitmap): Bitmap {
        val result = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val row = IntArray(source.width)
        for (y in 0 until source.height) {
            source.getPixels(row, 0, source.width, 0, y, source.width, 1)
            for (x in row.indices) {
                val pixel = row[x]
                val alpha = Color.alpha(pixel)
                row[x] = when (alpha) {
                    0 -> Color.WHITE
                    255 -> pixel
                    else -> {
                        val red = Color.red(pixel)
                        val green = Color.green(pixel)
                        val blue = Color.blue(pixel)
                        Color.rgb(
                            blendWithWhite(red, alpha),
                            blendWithWhite(green, alpha),
                            blendWithWhite(blue, alpha)
                        )
                    }
                }
            }
            result.setPixels(row, 0, source.width, 0, y, source.width, 1)
        }
        return result
    }

    /**
     * Codes outside 2..8, including 1 and 0, return the same bitmap instance rather than a copy,
     * so callers must not assume a new bitmap. For the rest, 2 mirrors each row, 3 mirrors rows
     * and writes them bottom-up (a half turn), 4 only writes rows bottom-up, and 5..8 write each
     * source row as a destination column.
     */
    fun applyExifOrientation(source: Bitmap, orientation: Int): Bitmap {
        if (orientation !in 2..8) {
            return source
        }
        // EXIF orientations 5..8 transpose the image, so width and height swap
        val rotated = orientation in setOf(5, 6, 7, 8)
        val result = Bitmap.createBitmap(
            if (rotated) source.height else source.width,
            if (rotated) source.width else source.height,
            Bitmap.Config.ARGB_8888
        )
        val row = IntArray(source.width)
        for (y in 0 until source.height) {
            source.getPixels(row, 0, source.width, 0, y, source.width, 1)
            when (orientation) {
                2 -> {
                    row.reverse()
                    result.setPixels(row, 0, source.width, 0, y, source.width, 1)
                }
                3 -> {
                    row.reverse()
                    result.setPixels(row, 0, source.width, 0, source.height - 1 - y, source.width, 1)
                }
                4 -> {
                    result.setPixels(row, 0, source.width, 0, source.height - 1 - y, source.width, 1)
                }
                // Stride 1 and width 1 make setPixels fill a single column, so source pixel (x, y)
                // lands at (y, x).
                5 -> result.setPixels(row, 0, 1, y, 0, 1, source.width)
                // Source row y becomes column height-1-y, which turns the image a quarter-turn
                // clockwise.
                6 -> result.setPixels(row, 0, 1, source.height - 1 - y, 0, 1, source.width)
                7 -> {
                    row.reverse()
                    // The reversed row goes into column height-1-y, so (x, y) lands at
                    // (height-1-y, width-1-x).
                    result.setPixels(row, 0, 1, source.height - 1 - y, 0, 1, source.width)
                }
                8 -> {
                    row.reverse()
                    // The reversed row goes into column y, so (x, y) lands at (y, width-1-x), a
                    // quarter-turn counter-clockwise.
                    result.setPixels(row, 0, 1, y, 0, 1, source.width)
                }
            }
        }
        return result
    }

    /**
     * Returns null for anything that is not a regular file, for files under 4 bytes, and for
     * headers matching none of the three signatures. A single read may fill fewer than 12 bytes,
     * which is why each check first tests how many bytes arrived.
     */
    fun detectFileExtension(file: File): String? {
        if (!file.isFile || file.length() < 4L) {
            return null
        }
        val header = ByteArray(12)
        val read = file.inputStream().use { input -> input.read(header) }
        return when {
            read >= 3 &&
                header[0] == 0xFF.toByte() &&
                header[1] == 0xD8.toByte() &&
                header[2] == 0xFF.toByte() -> "jpg"
            read >= 8 &&
                header.copyOfRange(0, 8).contentEquals(
                    byteArrayOf(
                        0x89.toByte(),
                        0x50,
                        0x4E,
                        0x47,
                        0x0D,
                        0x0A,
                        0x1A,
                        0x0A
                    )
                ) -> "png"
            // WebP needs the RIFF tag at bytes 0..3 and WEBP at bytes 8..11, while bytes 4..7 are
            // not checked.
            read >= 12 &&
                header.copyOfRange(0, 4).toString(Charsets.US_ASCII) == "RIFF" &&
                header.copyOfRange(8, 12).toString(Charsets.US_ASCII) == "WEBP" -> "webp"
            else -> null
        }
    }

    /**
     * Adding 127 before dividing by 255 rounds to the nearest value instead of truncating. For
     * example, channel 0 at alpha 128 gives (0 + 32385 + 127) / 255 = 127, and channel 255 stays
     * 255 at any alpha.
     */
    private fun blendWithWhite(channel: Int, alpha: Int): Int {
        return (channel * alpha + 255 * (255 - alpha) + 127) / 255
    }
}

/*
 * Reads one bitmap pixel as "#RRGGBB", returning null for a missing or recycled bitmap or
 * out-of-range coordinates.
 */
package com.torlenor.wardrobe.utils.color

import android.graphics.Bitmap

object ImagePixelColorPicker {
    fun pickHex(bitmap: Bitmap?, x: Int, y: Int): String? {
        if (bitmap == null || bitmap.isRecycled) return null
        if (x < 0 || x >= bitmap.width || y < 0 || y >= bitmap.height) return null
        return HexColorUtils.fromColorInt(bitmap.getPixel(x, y))
    }
}

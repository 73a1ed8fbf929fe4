/*
 * Pairs integer pixel coordinates with the bitmap they index.
 */
package com.torlenor.wardrobe.utils.color

import android.graphics.Bitmap

data class ImagePixelPoint(
    val x: Int,
    val y: Int,
    val bitmap: Bitmap
)

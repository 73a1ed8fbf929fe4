/*
 * Scales a bitmap through ImageUtils to an 800 by 800 bound, half the background limit.
 */
package com.torlenor.wardrobe.ui.pin

import android.graphics.Bitmap

import com.torlenor.wardrobe.utils.ImageUtils

/** loadImageFromUri 缩放步骤。 */
internal fun loadImageFromUriResizedBitmap(originalBitmap: Bitmap): Bitmap {
    return ImageUtils.resizeBitmap(originalBitmap, 800, 800)
}

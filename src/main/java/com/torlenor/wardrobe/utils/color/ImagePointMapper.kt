/*
 * Turns a touch position in an ImageView into a pixel of its bitmap by applying the inverse of the
 * view's image matrix. It returns null when the drawable is not a BitmapDrawable, the matrix can't
 * be inverted, or the point falls outside the bitmap.
 */
package com.torlenor.wardrobe.utils.color

import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import kotlin.math.floor

object ImagePointMapper {
    fun mapToBitmapPoint(imageView: ImageView, viewX: Float, viewY: Float): ImagePixelPoint? {
        val drawable = imageView.drawable as? BitmapDrawable ?: return null
        val bitmap = drawable.bitmap ?: return null
        if (bitmap.isRecycled || bitmap.width <= 0 || bitmap.height <= 0) return null

        // Map the view coordinate back into bitmap space through the inverted image matrix.
        val inverse = Matrix()
        // A non-invertible matrix, such as one scaled to zero, gives no way back to bitmap space.
        if (!imageView.imageMatrix.invert(inverse)) return null

        val point = floatArrayOf(viewX, viewY)
        inverse.mapPoints(point)
        val bitmapX = point[0]
        val bitmapY = point[1]
        if (bitmapX < 0f || bitmapY < 0f || bitmapX >= bitmap.width || bitmapY >= bitmap.height) {
            return null
        }

        // floor selects the pixel containing the point, e.g. 219.7 maps to 219. coerceIn keeps the
        // index within the bitmap.
        return ImagePixelPoint(
            x = floor(bitmapX.toDouble()).toInt().coerceIn(0, bitmap.width - 1),
            y = floor(bitmapY.toDouble()).toInt().coerceIn(0, bitmap.height - 1),
            bitmap = bitmap
        )
    }
}

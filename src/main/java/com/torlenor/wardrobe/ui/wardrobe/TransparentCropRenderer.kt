/*
 * Copies the part of a source bitmap that lies inside a crop rectangle in view space into a new
 * ARGB_8888 bitmap. calculateRenderSpec works out the output size and a matrix from the crop rect,
 * the display scale and optional size limits. render then allocates the target and draws the
 * source through that matrix.
 */
package com.torlenor.wardrobe.ui.wardrobe

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import kotlin.math.roundToInt

object TransparentCropRenderer {

    data class Result(
        val bitmap: Bitmap,
        val width: Int,
        val height: Int
    )

    data class RenderSpec(
        val width: Int,
        val height: Int,
        val matrix: Matrix
    )

    fun render(
        source: Bitmap,
        imageMatrix: Matrix,
        imagePaddingLeft: Int,
        imagePaddingTop: Int,
        cropRect: RectF,
        currentScale: Float,
        maxWidth: Int,
        maxHeight: Int
    ): Result {
        val spec = calculateRenderSpec(
            imageMatrix = imageMatrix,
            imagePaddingLeft = imagePaddingLeft,
            imagePaddingTop = imagePaddingTop,
            cropRect = cropRect,
            currentScale = currentScale,
            maxWidth = maxWidth,
            maxHeight = maxHeight
        )

        /**
         * Only pixels covered by the drawn source are written, so crop areas outside the image get
         * no source content.
         */
        val target = Bitmap.createBitmap(spec.width, spec.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(target)
        canvas.drawBitmap(source, spec.matrix, null)

        return Result(
            bitmap = target,
            width = spec.width,
            height = spec.height
        )
    }

    internal fun calculateRenderSpec(
        imageMatrix: Matrix,
        imagePaddingLeft: Int,
        imagePaddingTop: Int,
        cropRect: RectF,
        currentScale: Float,
        maxWidth: Int,
        maxHeight: Int
    ): RenderSpec {
        // Both checks throw IllegalArgumentException, and they protect the divisions by crop size
        // and scale below.
        require(cropRect.width() > 0f && cropRect.height() > 0f) { "裁剪区域无效" }
        require(currentScale > 0f) { "图片缩放比例无效" }

        // The view-space crop is divided back to source pixels, then shrunk to the limits.
        // Example: a 600x400 crop at scale 2 gives 300x200, and with maxWidth 150 that fits to
        // 150x100.
        val fittedSize = fitWithinLimits(
            width = (cropRect.width() / currentScale).roundToInt().coerceAtLeast(1),
            height = (cropRect.height() / currentScale).roundToInt().coerceAtLeast(1),
            maxWidth = maxWidth,
            maxHeight = maxHeight
        )

        // Because each side is rounded on its own, scaleX and scaleY can differ slightly.
        val scaleX = fittedSize.first.toFloat() / cropRect.width()
        val scaleY = fittedSize.second.toFloat() / cropRect.height()
        // Move the crop rect's top-left to the origin, then scale the view-space crop to the output size.
        val renderMatrix = Matrix(imageMatrix).apply {
            // Post operations apply after imageMatrix, so the image is first placed in view space,
            // with the padding offset, then shifted so the crop's corner is at the origin, then
            // scaled.
            postTranslate(imagePaddingLeft - cropRect.left, imagePaddingTop - cropRect.top)
            postScale(scaleX, scaleY)
        }

        return RenderSpec(
            width = fittedSize.first,
            height = fittedSize.second,
            matrix = renderMatrix
        )
    }

    private fun fitWithinLimits(
        width: Int,
        height: Int,
        maxWidth: Int,
        maxHeight: Int
    ): Pair<Int, Int> {
        // A limit of zero or less leaves that axis unbounded.
        val widthScale = if (maxWidth > 0) maxWidth.toFloat() / width else 1f
        val heightScale = if (maxHeight > 0) maxHeight.toFloat() / height else 1f
        // Capping at 1 means the size is only ever reduced, and one factor keeps the aspect ratio.
        val scale = minOf(1f, widthScale, heightScale)
        return Pair(
            (width * scale).roundToInt().coerceAtLeast(1),
            (height * scale).roundToInt().coerceAtLeast(1)
        )
    }
}

/*
 * A pixel rectangle with exclusive right and bottom edges; its builders clamp it to image bounds.
 */
package com.torlenor.cutout.core

data class PixelRegion(
    val left: Int,
    val top: Int,
    val right: Int,
    val bottom: Int,
) {
    /**
     * Inverted edges give a width or height of 0 rather than a negative value.
     */
    val width: Int get() = (right - left).coerceAtLeast(0)
    val height: Int get() = (bottom - top).coerceAtLeast(0)

    fun expanded(pixels: Int, maxWidth: Int, maxHeight: Int): PixelRegion = PixelRegion(
        left = (left - pixels).coerceAtLeast(0),
        top = (top - pixels).coerceAtLeast(0),
        right = (right + pixels).coerceAtMost(maxWidth),
        bottom = (bottom + pixels).coerceAtMost(maxHeight),
    )

    companion object {
        fun around(
            points: List<CutoutPoint>,
            radius: Float,
            width: Int,
            height: Int,
        ): PixelRegion {
            // With no points, the region is the whole image.
            if (points.isEmpty()) return PixelRegion(0, 0, width, height)
            val left = (points.minOf { it.x } - radius).toInt().coerceIn(0, width)
            val top = (points.minOf { it.y } - radius).toInt().coerceIn(0, height)
            // The +1 keeps the pixel that holds the max point inside after truncation; for
            // example, a max x of 20.2 with radius 5 gives right = 26.
            val right = (points.maxOf { it.x } + radius + 1f).toInt().coerceIn(0, width)
            val bottom = (points.maxOf { it.y } + radius + 1f).toInt().coerceIn(0, height)
            return PixelRegion(left, top, right, bottom)
        }
    }
}

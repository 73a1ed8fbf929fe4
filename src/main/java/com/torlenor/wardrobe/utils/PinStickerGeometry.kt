/*
 * Computes pixel sizes and normalized center positions for placing image stickers on a canvas.
 * Sizes come from canvas-relative ratios: a half-of-shorter-side cap, fit-to-box scaling, and
 * per-count grid ratios capped so the grid fits. resolveInitialBatchLayout joins a size ratio with
 * a matching set of centers. resolveInitialBatchImageMaxSizeIfMatches rebuilds that layout for a
 * set of saved centers and returns a size only when the centers match it. Every function is a pure
 * calculation over its arguments, with no shared mutable state.
 */
package com.torlenor.wardrobe.utils

import kotlin.math.abs
import kotlin.math.roundToInt

object PinStickerGeometry {
    /**
     * Fraction of the canvas's shorter side used as the default image cap; IOS_* ratios below are
     * fractions of canvas width, picked by item count.
     */
    private const val DEFAULT_STICKER_MAX_SIDE_RATIO = 0.5f
    private const val IOS_SINGLE_ITEM_SIZE_RATIO = 0.50f
    private const val IOS_TWO_ITEMS_SIZE_RATIO = 0.55f
    private const val IOS_THREE_ITEMS_SIZE_RATIO = 0.55f
    private const val IOS_FOUR_ITEMS_SIZE_RATIO = 0.56f
    private const val IOS_MID_ITEMS_SIZE_RATIO = 0.47f
    private const val IOS_MANY_ITEMS_SIZE_RATIO = 0.42f
    const val IMAGE_STICKER_CONTROL_RESERVED_WIDTH_DP = 60

    /**
     * Center as fractions of canvas width (x) and height (y); positions built here stay inside
     * 0..1.
     */
    data class NormalizedCenter(val x: Float, val y: Float)

    data class ImageSize(val width: Float, val height: Float)

    /**
     * One slot size in pixels shared by every item, plus one center per item in placement order.
     */
    data class BatchLayout(
        val slotSizePx: Int,
        val positions: List<NormalizedCenter>
    )

    /**
     * Example: a 1080x1920 canvas gives min 1080 times 0.5, which is 540. Non-positive dimensions
     * yield null rather than a zero size.
     */
    fun resolveCanvasBasedMaxImageSize(canvasWidth: Int, canvasHeight: Int): Int? {
        if (canvasWidth <= 0 || canvasHeight <= 0) return null
        return (minOf(canvasWidth, canvasHeight).toFloat() * DEFAULT_STICKER_MAX_SIDE_RATIO)
            .roundToInt()
            .coerceAtLeast(1)
    }

    /**
     * Converts the reserved dp width to pixels, e.g. 60 at density 2.625 is 157.5, which rounds to
     * 158; a negative density is clamped to 0.
     */
    fun imageStickerControlReservedWidthPx(density: Float): Int {
        return (IMAGE_STICKER_CONTROL_RESERVED_WIDTH_DP * density)
            .roundToInt()
            .coerceAtLeast(0)
    }

    /**
     * Fits the source aspect ratio inside a maxImageSize square, so the longer side equals
     * maxImageSize. Invalid input gives a 0x0 size instead of null.
     */
    fun calculateBaseImageSize(
        sourceWidth: Int,
        sourceHeight: Int,
        maxImageSize: Float
    ): ImageSize {
        if (
            sourceWidth <= 0 ||
            sourceHeight <= 0 ||
            maxImageSize <= 0f
        ) {
            return ImageSize(width = 0f, height = 0f)
        }

        val contentRatio = sourceWidth.toFloat() / sourceHeight.toFloat()
        // A 400x200 source with max 300 has ratio 2, giving 300x150; a square source takes the
        // else branch and gives 300x300.
        return if (contentRatio > 1f) {
            ImageSize(
                width = maxImageSize,
                height = maxImageSize / contentRatio
            )
        } else {
            ImageSize(
                width = maxImageSize * contentRatio,
                height = maxImageSize
            )
        }
    }

    /**
     * Returns null for NaN, infinite or non-positive content sizes and for any non-positive canvas
     * dimension.
     */
    fun calculateResizedImageSize(
        contentWidth: Float,
        contentHeight: Float,
        sourceCanvasWidth: Int,
        sourceCanvasHeight: Int,
        targetCanvasWidth: Int,
        targetCanvasHeight: Int
    ): ImageSize? {
        if (
            contentWidth.isInfinite() || contentWidth.isNaN() ||
            contentHeight.isInfinite() || contentHeight.isNaN() ||
            contentWidth <= 0f ||
            contentHeight <= 0f ||
            sourceCanvasWidth <= 0 ||
            sourceCanvasHeight <= 0 ||
            targetCanvasWidth <= 0 ||
            targetCanvasHeight <= 0
        ) {
            return null
        }

        // The smaller axis scale keeps the aspect ratio and keeps content inside the target, e.g.
        // a 1000x2000 source to a 500x2000 target uses min(0.5, 1), which is 0.5.
        val scale = minOf(
            targetCanvasWidth.toFloat() / sourceCanvasWidth.toFloat(),
            targetCanvasHeight.toFloat() / sourceCanvasHeight.toFloat()
        )
        return ImageSize(
            width = contentWidth * scale,
            height = contentHeight * scale
        )
    }

    fun resolveInitialBatchLayout(
        canvasWidth: Int,
        canvasHeight: Int,
        itemCount: Int,
        contentReservedWidthPx: Int
    ): BatchLayout? {
        if (canvasWidth <= 0 || canvasHeight <= 0 || itemCount <= 0) return null

        val width = canvasWidth.toFloat()
        val height = canvasHeight.toFloat()
        // Ratio is a fraction of canvas width, so the slot size below is width times ratio, e.g.
        // one item on a 1000 px canvas gives 500 px.
        val sizeRatio = resolveInitialItemSizeRatio(
            itemCount = itemCount,
            canvasWidth = width,
            canvasHeight = height,
            contentReservedWidthPx = contentReservedWidthPx.toFloat().coerceAtLeast(0f)
        )

        return BatchLayout(
            slotSizePx = (width * sizeRatio).roundToInt().coerceAtLeast(1),
            positions = calculateInitialPositions(
                itemCount = itemCount,
                canvasWidth = width,
                canvasHeight = height,
                itemSizeRatio = sizeRatio,
                contentReservedWidthPx = contentReservedWidthPx.toFloat().coerceAtLeast(0f)
            )
        )
    }

    /**
     * Subtracts the content margin from the slot, e.g. slot 540 with margin 60 leaves 480; the
     * result is at least 1 unless the slot itself is non-positive.
     */
    fun resolveImageMaxSizeForSlot(
        slotSizePx: Int,
        contentMarginPx: Int
    ): Int {
        if (slotSizePx <= 0) return 0
        return (slotSizePx - contentMarginPx).coerceAtLeast(1)
    }

    /**
     * Uses the same slot size that a single-item batch layout produces for this canvas width, with
     * no dependence on height.
     */
    fun resolveIosPersistedImageMaxSize(
        canvasWidth: Int,
        contentMarginPx: Int
    ): Int? {
        if (canvasWidth <= 0) return null
        val slotSizePx = (canvasWidth.toFloat() * IOS_SINGLE_ITEM_SIZE_RATIO)
            .roundToInt()
            .coerceAtLeast(1)
        return resolveImageMaxSizeForSlot(slotSizePx, contentMarginPx)
    }

    /**
     * Only the center count and positions are checked; if the centers fit the layout that count
     * would produce, this returns that layout's image size, otherwise null. An empty list gives
     * null because the layout rejects zero items.
     */
    fun resolveInitialBatchImageMaxSizeIfMatches(
        canvasWidth: Int,
        canvasHeight: Int,
        centers: List<NormalizedCenter>,
        contentMarginPx: Int,
        tolerance: Float = 0.015f
    ): Int? {
        val layout = resolveInitialBatchLayout(
            canvasWidth = canvasWidth,
            canvasHeight = canvasHeight,
            itemCount = centers.size,
            contentReservedWidthPx = contentMarginPx
        ) ?: return null
        // Comparison ignores order, so centers saved in any sequence still match.
        if (!matchesUnorderedCenters(centers, layout.positions, tolerance)) {
            return null
        }
        return resolveImageMaxSizeForSlot(layout.slotSizePx, contentMarginPx)
    }

    private fun resolveInitialItemSizeRatio(
        itemCount: Int,
        canvasWidth: Float,
        canvasHeight: Float,
        contentReservedWidthPx: Float
    ): Float {
        // One or two items use fixed ratios; three or more are capped by
        // cappedInitialItemSizeRatio so the grid fits the canvas.
        return when {
            itemCount <= 0 -> IOS_MANY_ITEMS_SIZE_RATIO
            itemCount == 1 -> IOS_SINGLE_ITEM_SIZE_RATIO
            itemCount == 2 -> IOS_TWO_ITEMS_SIZE_RATIO
            itemCount == 3 -> cappedInitialItemSizeRatio(
                canvasWidth = canvasWidth,
                canvasHeight = canvasHeight,
                contentReservedWidthPx = contentReservedWidthPx,
                cols = 2,
                rows = 2,
                iosGap = 0.06f,
                desiredSize = IOS_THREE_ITEMS_SIZE_RATIO
            )
            itemCount == 4 -> cappedInitialItemSizeRatio(
                canvasWidth = canvasWidth,
                canvasHeight = canvasHeight,
                contentReservedWidthPx = contentReservedWidthPx,
                cols = 2,
                rows = 2,
                iosGap = 0.05f,
                desiredSize = IOS_FOUR_ITEMS_SIZE_RATIO
            )
            // Five or six items use a 3x2 grid when landscape (width >= height) and a 2x3 grid
            // otherwise.
            itemCount <= 6 -> {
                val isLandscape = canvasWidth >= canvasHeight
                cappedInitialItemSizeRatio(
                    canvasWidth = canvasWidth,
                    canvasHeight = canvasHeight,
                    contentReservedWidthPx = contentReservedWidthPx,
                    cols = if (isLandscape) 3 else 2,
                    rows = if (isLandscape) 2 else 3,
                    iosGap = 0.03f,
                    desiredSize = IOS_MID_ITEMS_SIZE_RATIO
                )
            }
            else -> {
                val isLandscape = canvasWidth >= canvasHeight
                val cols = if (isLandscape) 3 else 2
                // Ceiling division, e.g. 7 items in 3 landscape columns needs (7 + 2) / 3, which
                // is 3 rows.
                val rows = (itemCount + cols - 1) / cols
                cappedInitialItemSizeRatio(
                    canvasWidth = canvasWidth,
                    canvasHeight = canvasHeight,
                    contentReservedWidthPx = contentReservedWidthPx,
                    cols = cols,
                    rows = rows,
                    iosGap = 0.02f,
                    desiredSize = IOS_MANY_ITEMS_SIZE_RATIO
                )
            }
        }
    }

    /**
     * Returns the smaller of desiredSize and the largest width ratio that fits cols by rows with
     * the given gaps, with the reserved width added back. That fit value is never allowed below
     * 0.24.
     */
    private fun cappedInitialItemSizeRatio(
        canvasWidth: Float,
        canvasHeight: Float,
        contentReservedWidthPx: Float,
        cols: Int,
        rows: Int,
        iosGap: Float,
        desiredSize: Float
    ): Float {
        if (canvasWidth <= 0f || canvasHeight <= 0f || cols <= 0 || rows <= 0) {
            return desiredSize
        }

        val widthRatioByCols = (1f - iosGap * (cols + 1)) / cols.toFloat()
        // Converts the row limit into a width fraction by multiplying by height over width, so
        // that items are square in pixels.
        val widthRatioByRows = canvasHeight / canvasWidth *
            (1f - iosGap * (rows + 1)) / rows.toFloat()
        val minSideRatio = minOf(widthRatioByCols, widthRatioByRows)
        val maxParentSizeRatio = minSideRatio +
            contentReservedWidthPx / canvasWidth
        // Example: 4 items on 1000x1000 with 60 reserved gives 0.85/2, which is 0.425, on both
        // axes, plus 0.06, which is 0.485; min(0.56, 0.485) gives 0.485.
        return minOf(desiredSize, maxOf(0.24f, maxParentSizeRatio))
    }

    private fun calculateInitialPositions(
        itemCount: Int,
        canvasWidth: Float,
        canvasHeight: Float,
        itemSizeRatio: Float,
        contentReservedWidthPx: Float
    ): List<NormalizedCenter> {
        if (itemCount <= 0 || canvasWidth <= 0f || canvasHeight <= 0f || itemSizeRatio <= 0f) {
            return emptyList()
        }
        if (itemCount == 1) {
            return listOf(NormalizedCenter(x = 0.5f, y = 0.5f))
        }

        val positions = ArrayList<NormalizedCenter>(itemCount)
        val isLandscape = canvasWidth >= canvasHeight
        // Visible item width excludes the reserved width and is at least 0.05 of the canvas.
        val itemWidthRatio = maxOf(
            0.05f,
            itemSizeRatio - contentReservedWidthPx / canvasWidth
        )
        // Same pixel size expressed as a fraction of height, capped at 1 for very wide canvases.
        val itemHeightRatio = minOf(
            1f,
            itemWidthRatio * canvasWidth / canvasHeight
        )

        // Three items form a triangle: one centered on top and two side by side below, with gaps
        // capped at 0.08.
        if (itemCount == 3) {
            val gapXRatio = maxOf(
                0f,
                minOf(0.08f, (1f - itemWidthRatio * 2f) / 3f)
            )
            val gapYRatio = maxOf(
                0f,
                minOf(0.08f, (1f - itemHeightRatio * 2f) / 3f)
            )
            val halfWidth = itemWidthRatio * 0.5f
            val halfHeight = itemHeightRatio * 0.5f
            val spanX = halfWidth + gapXRatio * 0.5f
            val spanY = halfHeight + gapYRatio * 0.5f
            val leftX = 0.5f - spanX
            val rightX = 0.5f + spanX
            val topY = 0.5f - spanY
            val bottomY = 0.5f + spanY

            // Each center is clamped so that half an item always stays inside the canvas.
            return listOf(
                NormalizedCenter(
                    x = 0.5f.coerceIn(halfWidth, 1f - halfWidth),
                    y = topY.coerceIn(halfHeight, 1f - halfHeight)
                ),
                NormalizedCenter(
                    x = leftX.coerceIn(halfWidth, 1f - halfWidth),
                    y = bottomY.coerceIn(halfHeight, 1f - halfHeight)
                ),
                NormalizedCenter(
                    x = rightX.coerceIn(halfWidth, 1f - halfWidth),
                    y = bottomY.coerceIn(halfHeight, 1f - halfHeight)
                )
            )
        }

        // Two items use the full slot ratio rather than the visible item width, and they are
        // spaced along the longer axis.
        if (itemCount <= 2) {
            if (isLandscape) {
                // Example: two landscape items at 0.55 give a gap of -0.033, so the raw centers
                // 0.242 and 0.758 clamp to 0.275 and 0.725.
                val gapRatio = (1f - itemCount * itemSizeRatio) / (itemCount + 1)
                for (index in 0 until itemCount) {
                    val centerX = (
                        gapRatio + itemSizeRatio * 0.5f +
                            index * (itemSizeRatio + gapRatio)
                        ).coerceIn(itemSizeRatio * 0.5f, 1f - itemSizeRatio * 0.5f)
                    positions.add(NormalizedCenter(x = centerX, y = 0.5f))
                }
            } else {
                val gapRatio = (1f - itemCount * itemSizeRatio) / (itemCount + 1)
                for (index in 0 until itemCount) {
                    val centerY = (
                        gapRatio + itemSizeRatio * 0.5f +
                            index * (itemSizeRatio + gapRatio)
                        ).coerceIn(itemSizeRatio * 0.5f, 1f - itemSizeRatio * 0.5f)
                    positions.add(NormalizedCenter(x = 0.5f, y = centerY))
                }
            }
            return positions
        }

        // Column and row counts here must agree with those in resolveInitialItemSizeRatio, or the
        // positions would not match the slot size.
        val (cols, rows) = when {
            itemCount == 4 -> 2 to 2
            itemCount <= 6 -> if (isLandscape) 3 to 2 else 2 to 3
            else -> {
                val cols = if (isLandscape) 3 else 2
                cols to (itemCount + cols - 1) / cols
            }
        }
        val horizontalGap = (1f - cols * itemWidthRatio) / (cols + 1)
        val verticalGap = (1f - rows * itemHeightRatio) / (rows + 1)
        // Fills row by row: index 4 in a 2-column grid lands at column 0, row 2.
        for (index in 0 until itemCount) {
            val column = index % cols
            val row = index / cols
            val centerX = (
                horizontalGap + itemWidthRatio * 0.5f + column * (itemWidthRatio + horizontalGap)
            ).coerceIn(itemWidthRatio * 0.5f, 1f - itemWidthRatio * 0.5f)
            val centerY = (
                verticalGap + itemHeightRatio * 0.5f + row * (itemHeightRatio + verticalGap)
            ).coerceIn(itemHeightRatio * 0.5f, 1f - itemHeightRatio * 0.5f)
            positions.add(NormalizedCenter(x = centerX, y = centerY))
        }
        return positions
    }

    /**
     * Greedy matching: each expected center is removed once used, so duplicate actual centers
     * cannot both claim the same expected one.
     */
    private fun matchesUnorderedCenters(
        actual: List<NormalizedCenter>,
        expected: List<NormalizedCenter>,
        tolerance: Float
    ): Boolean {
        if (actual.size != expected.size) return false
        val remaining = expected.toMutableList()
        // Stops at the first actual center that has no match within tolerance on both axes.
        return actual.all { center ->
            val matchIndex = remaining.indexOfFirst { candidate ->
                abs(center.x - candidate.x) <= tolerance &&
                    abs(center.y - candidate.y) <= tolerance
            }
            if (matchIndex < 0) {
                false
            } else {
                remaining.removeAt(matchIndex)
                true
            }
        }
    }
}

/*
 * Selects a connected region of similar color in a bitmap, starting from one or more seed pixels.
 * The result is either a set of points or a mask bitmap with selected pixels white on transparent.
 * Both paths visit the four direct neighbors breadth-first from each seed. A neighbor is accepted
 * when isColorSimilar finds it close to that seed's RGB, and alpha is ignored. The point-set path
 * caps the work per seed, while the mask path reuses one visited array across seeds through a
 * generation counter and polls a cancellation callback. Point sets can be merged across seeds and
 * turned into a mask with createMaskFromPoints.
 */
package com.torlenor.wardrobe.utils

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import java.util.ArrayDeque

/**
 * 简化版种子填充算法
 */
object SimpleFloodFill {
    /**
     * The per-channel and summed RGB difference limits are the clamped tolerance times these two
     * factors; see isColorSimilar.
     */
    private const val CHANNEL_DISTANCE_MULTIPLIER = 1.6f
    private const val COLOR_DISTANCE_MULTIPLIER = 2.8f

    /**
     * Number of dequeued pixels between shouldContinue polls, so cancellation is noticed without
     * calling the lambda for every pixel.
     */
    private const val CANCELLATION_CHECK_INTERVAL = 4096

    /**
     * In mask, selected pixels are opaque white and all others fully transparent;
     * selectedPixelCount counts distinct selected pixels across all seeds.
     */
    data class MaskSelectionResult(
        val mask: Bitmap,
        val selectedPixelCount: Int
    ) {
        fun recycle() {
            // Skipping an already recycled bitmap lets callers call recycle more than once.
            if (!mask.isRecycled) {
                mask.recycle()
            }
        }
    }

    /**
     * 单点种子填充，返回选中点集合
     */
    fun floodFillSelection(
        bitmap: Bitmap,
        startX: Int,
        startY: Int,
        tolerance: Float = 15f
    ): Set<Point> {
        val width = bitmap.width
        val height = bitmap.height
        val selectedPoints = linkedSetOf<Point>()

        // An out-of-range seed yields an empty set rather than an exception.
        if (startX !in 0 until width || startY !in 0 until height) {
            return selectedPoints
        }

        val imageSize = width * height
        val pixels = IntArray(imageSize)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)

        // Row-major index into the getPixels array, matching its stride of width.
        val startIndex = startY * width + startX
        val startColor = pixels[startIndex]
        val r0 = Color.red(startColor)
        val g0 = Color.green(startColor)
        val b0 = Color.blue(startColor)

        val visited = BooleanArray(imageSize)
        val stackX = ArrayDeque<Point>()
        stackX.add(Point(startX, startY))
        // Marking the seed visited here keeps it from being queued again when its neighbors look
        // back at it.
        visited[startIndex] = true
        selectedPoints.add(Point(startX, startY))

        val offsets = arrayOf(
            intArrayOf(-1, 0),
            intArrayOf(1, 0),
            intArrayOf(0, -1),
            intArrayOf(0, 1)
        )

        var iterations = 0
        // At most 120,000 points are expanded, so a larger region comes back partial, keeping the
        // points fewest steps from the seed.
        val maxIterations = minOf(imageSize, 120_000)

        while (stackX.isNotEmpty() && iterations < maxIterations) {
            // Taking from the front makes this a first-in first-out queue, so the region grows
            // outward from the seed.
            val current = stackX.removeFirst()

            for (offset in offsets) {
                val nx = current.x + offset[0]
                val ny = current.y + offset[1]
                val nIndex = ny * width + nx

                // The range checks run before visited[nIndex] is read, so the index computed for
                // an edge pixel's outside neighbor is never used.
                if (nx in 0 until width && ny in 0 until height && !visited[nIndex]) {
                    val neighborColor = pixels[nIndex]
                    // Pixels that fail the color test are marked visited too, so each pixel is
                    // tested at most once per fill.
                    visited[nIndex] = true

                    if (isColorSimilar(r0, g0, b0, neighborColor, tolerance)) {
                        val point = Point(nx, ny)
                        selectedPoints.add(point)
                        stackX.add(point)
                    }
                }
            }
            iterations++
        }
        return selectedPoints
    }

    /**
     * 直接生成二值选区，不创建 Set<Point>。
     * 内部用 generation 复用 visited 数组，避免多点点击时反复 clear 大数组。
     */
    fun floodFillMask(
        bitmap: Bitmap,
        startX: Int,
        startY: Int,
        tolerance: Float = 15f,
        shouldContinue: () -> Boolean = { true }
    ): MaskSelectionResult? {
        // A single seed is the one-element case of the multi-seed fill.
        return multiPointFloodFillMask(
            bitmap = bitmap,
            seedPoints = listOf(Point(startX, startY)),
            tolerance = tolerance,
            shouldContinue = shouldContinue
        )
    }

    fun multiPointFloodFillMask(
        bitmap: Bitmap,
        seedPoints: List<Point>,
        tolerance: Float = 15f,
        shouldContinue: () -> Boolean = { true }
    ): MaskSelectionResult? {
        val width = bitmap.width
        val height = bitmap.height
        // An empty seed list returns null, the same result as cancellation or an empty selection.
        if (seedPoints.isEmpty()) return null

        val imageSize = width * height
        val pixels = IntArray(imageSize)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)

        // tryEnqueue marks a pixel visited before queuing it, so each pixel is queued at most once
        // per seed and imageSize slots always suffice.
        val queue = IntArray(imageSize)
        // Holds the generation that last visited each pixel; raising generation per seed makes
        // every pixel count as unvisited without clearing the array.
        val visitedGeneration = ByteArray(imageSize)
        val selectedMask = IntArray(imageSize)
        var generation = 1
        var totalSelected = 0
        var iterationsSinceCheck = 0

        for (seed in seedPoints) {
            if (!shouldContinue()) return null
            if (seed.x !in 0 until width || seed.y !in 0 until height) continue

            val seedIndex = seed.y * width + seed.x
            // A seed that lies inside an area already selected by an earlier seed is skipped, and
            // its own color is not used for a new fill.
            if (selectedMask[seedIndex] == 0xFFFFFFFF.toInt()) continue
            // Generations must fit in a signed byte, so 127 is never used: after 126 seeds the
            // array is cleared and numbering restarts at 1.
            if (generation == 127) {
                visitedGeneration.fill(0)
                generation = 1
            }

            // Each seed compares against its own color, so seeds on differently colored areas each
            // grow their own region.
            val seedColor = pixels[seedIndex]
            val r0 = Color.red(seedColor)
            val g0 = Color.green(seedColor)
            val b0 = Color.blue(seedColor)
            var head = 0
            var tail = 0

            fun tryEnqueue(index: Int) {
                if (visitedGeneration[index].toInt() == generation) return
                visitedGeneration[index] = generation.toByte()
                if (isColorSimilar(r0, g0, b0, pixels[index], tolerance)) {
                    queue[tail++] = index
                }
            }

            tryEnqueue(seedIndex)
            while (head < tail) {
                val currentIndex = queue[head++]
                // A pixel reached again from a later seed is already white, so it is counted only
                // once.
                if (selectedMask[currentIndex] != 0xFFFFFFFF.toInt()) {
                    selectedMask[currentIndex] = 0xFFFFFFFF.toInt()
                    totalSelected++
                }

                // Recovers column and row from the flat index, e.g. width 100 and index 250 give x
                // 50 and y 2; the edge tests below stop steps from wrapping onto another row.
                val x = currentIndex % width
                val y = currentIndex / width
                if (x > 0) tryEnqueue(currentIndex - 1)
                if (x < width - 1) tryEnqueue(currentIndex + 1)
                if (y > 0) tryEnqueue(currentIndex - width)
                if (y < height - 1) tryEnqueue(currentIndex + width)

                iterationsSinceCheck++
                if (iterationsSinceCheck >= CANCELLATION_CHECK_INTERVAL) {
                    iterationsSinceCheck = 0
                    if (!shouldContinue()) return null
                }
            }

            // Moves on so the next seed sees every pixel as unvisited.
            generation++
        }

        // Null here means every seed was out of bounds, because an in-range seed always matches
        // its own color.
        if (totalSelected == 0) return null
        val mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        mask.setPixels(selectedMask, 0, width, 0, 0, width, height)
        return MaskSelectionResult(mask, totalSelected)
    }
    
    // 颜色相似度判断
    fun isColorSimilar(color1: Int, color2: Int, tolerance: Float): Boolean {
        // color1 is the reference color; after splitting it into channels this runs the same check
        // as the fills.
        val r1 = Color.red(color1)
        val g1 = Color.green(color1)
        val b1 = Color.blue(color1)
        return isColorSimilar(r1, g1, b1, color2, tolerance)
    }

    private fun isColorSimilar(
        r0: Int,
        g0: Int,
        b0: Int,
        targetColor: Int,
        tolerance: Float
    ): Boolean {
        val dr = kotlin.math.abs(r0 - Color.red(targetColor))
        val dg = kotlin.math.abs(g0 - Color.green(targetColor))
        val db = kotlin.math.abs(b0 - Color.blue(targetColor))

        // With tolerance 15, each channel may differ by up to 24 and the sum of the three
        // differences by up to 42; differences of 20, 20 and 5 pass each channel but sum to 45 and
        // fail.
        val normalizedTol = tolerance.coerceIn(1f, 255f)
        val maxChannelDelta = normalizedTol * CHANNEL_DISTANCE_MULTIPLIER
        val maxTotalDelta = normalizedTol * COLOR_DISTANCE_MULTIPLIER

        return dr <= maxChannelDelta &&
            dg <= maxChannelDelta &&
            db <= maxChannelDelta &&
            dr + dg + db <= maxTotalDelta
    }

    /**
     * 从Point集合创建简化版掩膜
     */
    fun createMaskFromPoints(points: Set<Point>, width: Int, height: Int): Bitmap {
        // 检查内存使用情况 - 4字节每像素 * 宽度 * 高度
        val estimatedMemoryUsage = width * height * 4
        // This only logs a warning and the mask is still created; 4000 by 4000 pixels gives about
        // 61MB and triggers it.
        if (estimatedMemoryUsage > 50 * 1024 * 1024) { // 超过50MB
            Logger.w("SimpleFloodFill", "警告：创建大尺寸蒙版 ${width}x${height}，预计内存使用: ${estimatedMemoryUsage / 1024 / 1024}MB")
        }

        val mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // Points outside the bitmap are ignored; all the others become opaque white.
        val pixels = IntArray(width * height) { Color.TRANSPARENT }
        
        for (point in points) {
            // 边界检查和索引计算
            if (point.x in 0 until width && point.y in 0 until height) {
                val index = point.y * width + point.x
                if (index >= 0 && index < pixels.size) {
                    pixels[index] = Color.WHITE
                }
            }
        }
        
        mask.setPixels(pixels, 0, width, 0, 0, width, height)
        return mask
    }

    /**
     * 多点快速选择 - 联合选择区域
     */
    fun multiPointFloodFill(
        bitmap: Bitmap,
        seedPoints: List<Point>,
        tolerance: Float = 15f
    ): Set<Point> {
        // Builds the union of independent single-seed fills: each seed reads the pixels again and
        // has its own 120,000-point cap, and Point equality merges pixels shared by overlapping
        // regions.
        val result = mutableSetOf<Point>()
        
        for (seedPoint in seedPoints) {
            val singlePointSelection = floodFillSelection(
                bitmap, seedPoint.x, seedPoint.y, tolerance
            )
            result.addAll(singlePointSelection)
        }
        
        return result
    }
}

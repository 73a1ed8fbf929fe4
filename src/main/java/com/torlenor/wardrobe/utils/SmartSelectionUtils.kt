/*
 * Selects the image regions whose colors match those found along a drawn path. smartFastSelection
 * runs a fixed pipeline. It samples points along the path and reads their pixel colors, then
 * groups those colors into clusters. It flood-fills the bitmap around each of up to five dominant
 * cluster colors, then sorts the regions, optionally merges nearby ones, unions their pixels and
 * scores the result. The config's ColorSpaceMode picks the distance used by every similarity test,
 * and one visited array shared by all dominant colors keeps any pixel from landing in two regions
 * before merging.
 */
package com.torlenor.wardrobe.utils

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.Point
import android.graphics.Rect
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * 智能选择算法
 *
 * 功能：
 * 1. 多层次颜色采样 - 识别路径上的主要颜色
 * 2. 自适应容差 - 动态调整相似度阈值
 * 3. 智能区域选择 - 基于色彩聚类的区域识别
 * 4. 颜色空间选择 - 支持 RGB、HSV、LAB 颜色空间
 */
object SmartSelectionUtils {

    /**
     * 智能选择配置
     */
    data class SmartSelectionConfig(
        val baseTolerance: Float = 15f,           // 基础容差
        val adaptiveTolerance: Boolean = true,    // 自适应容差
        val regionExpansion: Boolean = true,      // 区域扩展
        val colorSpaceMode: ColorSpaceMode = ColorSpaceMode.LAB, // 颜色空间模式
        val intelligentSampling: Boolean = true,  // 智能采样
        val maxRegions: Int = 50,                 // 最大区域数量
        val minRegionSize: Int = 100              // 最小区域大小
    )

    /**
     * 颜色空间模式
     */
    enum class ColorSpaceMode {
        /**
         * RGB distances are measured over 0–255 channels, with a maximum of about 441.7, so the
         * same tolerance number is stricter or looser in HSV or LAB.
         */
        RGB,        // RGB空间（最快）
        HSV,        // HSV空间（色相敏感）
        LAB         // LAB空间（感知均匀，最准确）
    }

    /**
     * 颜色区域信息
     */
    data class ColorRegion(
        val pixels: Set<Point>,                    // 区域像素
        val dominantColor: Int,                    // 主导颜色
        val bounds: Rect,                          // 区域边界
        val avgColor: Int,                         // 平均颜色
        val coherence: Float                       // 颜色一致性
    )

    /**
     * 智能选择结果
     */
    data class SmartSelectionResult(
        val selectedPixels: Set<Point>,            // 最终选中像素
        val regions: List<ColorRegion>,            // 识别的颜色区域
        val dominantColors: List<Int>,             // 主导颜色列表
        val selectionQuality: Float,               // 选择质量评分
        val processingTimeMs: Long                 // 处理时间
    )

    /**
     * 智能快速选择主函数
     */
    fun smartFastSelection(
        bitmap: Bitmap,
        path: Path,
        config: SmartSelectionConfig = SmartSelectionConfig()
    ): SmartSelectionResult {
        /**
         * The timer starts before sampling, so processingTimeMs covers the whole pipeline,
         * including runs that fail.
         */
        val startTime = System.currentTimeMillis()

        return try {
            // 第一阶段：多层次颜色采样
            val colorAnalysis = analyzePathColors(bitmap, extractIntelligentSamples(path, bitmap, config), config)

            // 第二阶段：智能区域选择
            val regions = performRegionSelection(bitmap, colorAnalysis, config)

            // 第三阶段：区域优化和合并
            val optimizedRegions = optimizeRegions(regions, config)

            // 第四阶段：生成最终结果
            val selectedPixels = mergeRegions(optimizedRegions)
            // Quality is scored on the optimized regions, after any merging, not on the raw
            // flood-fill output.
            val quality = calculateSelectionQuality(optimizedRegions)

            val processingTime = System.currentTimeMillis() - startTime

            SmartSelectionResult(
                selectedPixels = selectedPixels,
                regions = optimizedRegions,
                dominantColors = colorAnalysis.dominantColors,
                selectionQuality = quality,
                processingTimeMs = processingTime
            )

        } catch (e: Exception) {
            // Any Exception is logged and turned into an empty result with zero quality. An Error
            // such as OutOfMemoryError from the full-bitmap pixel copies is not an Exception and
            // is not caught here.
            Logger.e("SmartSelectionUtils", "智能选择失败", e)
            SmartSelectionResult(
                selectedPixels = emptySet(),
                regions = emptyList(),
                dominantColors = emptyList(),
                selectionQuality = 0f,
                processingTimeMs = System.currentTimeMillis() - startTime
            )
        }
    }

    /**
     * 智能采样 - 基于路径特征的自适应采样
     */
    private fun extractIntelligentSamples(
        path: Path,
        bitmap: Bitmap,
        config: SmartSelectionConfig
    ): List<Point> {
        val samples = mutableListOf<Point>()
        val pathMeasure = PathMeasure(path, false)
        val pathLength = pathMeasure.length

        // A path with no length yields no samples. No colors, clusters or dominant colors follow
        // from that, so no regions are found and quality is 0.
        if (pathLength == 0f) return samples

        // 自适应采样密度
        val samplingDensity = when {
            // Density is the path length per sample, so larger images are sampled more sparsely.
            bitmap.width * bitmap.height > 4000000 -> 60f  // 超大图片
            bitmap.width * bitmap.height > 2000000 -> 40f  // 大图片
            bitmap.width * bitmap.height > 1000000 -> 25f  // 中图片
            else -> 15f  // 小图片
        }

        // Example: a 600-unit path on a 1000×1000 image is not over 1,000,000 pixels, so density
        // is 15. That gives 40 samples, clamped to 25.
        val sampleCount = (pathLength / samplingDensity).toInt().coerceIn(5, 25)

        // 均匀采样
        for (i in 0 until sampleCount) {
            // sampleCount is at least 5, so the divisor is at least 4 and the samples run evenly
            // from distance 0 to pathLength inclusive.
            val distance = (i.toFloat() / (sampleCount - 1)) * pathLength
            val position = FloatArray(2)

            if (pathMeasure.getPosTan(distance, position, null)) {
                // Off-canvas path positions are clamped onto the nearest edge pixel rather than
                // dropped.
                val x = position[0].toInt().coerceIn(0, bitmap.width - 1)
                val y = position[1].toInt().coerceIn(0, bitmap.height - 1)
                samples.add(Point(x, y))
            }
        }

        // 如果启用智能采样，添加关键点采样
        if (config.intelligentSampling) {
            // Feature points can repeat the uniform samples' coordinates, which the dedupe below
            // removes.
            samples.addAll(extractFeaturePoints(path, bitmap))
        }

        // Points are deduplicated by coordinate text, and the first occurrence's order is kept.
        return samples.distinctBy { "${it.x},${it.y}" }
    }

    /**
     * 提取路径特征点（拐点）
     */
    private fun extractFeaturePoints(path: Path, bitmap: Bitmap): List<Point> {
        val featurePoints = mutableListOf<Point>()
        val pathMeasure = PathMeasure(path, false)
        val pathLength = pathMeasure.length

        if (pathLength == 0f) return featurePoints

        // 在路径的关键位置采样
        val criticalPositions = 20
        // Twenty probes are spaced pathLength/19 apart, so the first lies at the start and the
        // last at the end.
        val positions = Array(criticalPositions) { FloatArray(2) }
        val tangents = Array(criticalPositions) { FloatArray(2) }

        for (i in 0 until criticalPositions) {
            val distance = i * pathLength / (criticalPositions - 1)
            pathMeasure.getPosTan(distance, positions[i], tangents[i])
        }

        // 分析角度变化，找到拐点
        for (i in 1 until criticalPositions - 1) {
            // atan2 gives tangent directions in radians in (-π, π], so these differences are raw
            // angle differences.
            val prevAngle = Math.atan2(tangents[i-1][1].toDouble(), tangents[i-1][0].toDouble()).toFloat()
            val currentAngle = Math.atan2(tangents[i][1].toDouble(), tangents[i][0].toDouble()).toFloat()
            val nextAngle = Math.atan2(tangents[i+1][1].toDouble(), tangents[i+1][0].toDouble()).toFloat()

            val angleChange1 = abs(currentAngle - prevAngle)
            val angleChange2 = abs(nextAngle - currentAngle)

            // 如果角度变化较大，认为是特征点
            if (angleChange1 > Math.PI / 6 || angleChange2 > Math.PI / 6) {
                // A probe is kept when the turn into or out of it exceeds π/6 (30°). Example: a
                // tangent along +x followed by one along +y differs by π/2 and qualifies. The
                // first and last probes are never tested.
                val x = positions[i][0].toInt().coerceIn(0, bitmap.width - 1)
                val y = positions[i][1].toInt().coerceIn(0, bitmap.height - 1)
                featurePoints.add(Point(x, y))
            }
        }

        return featurePoints
    }

    /**
     * 颜色分析结果
     */
    private data class ColorAnalysis(
        val sampleColors: List<Int>,               // 采样颜色
        val colorClusters: List<List<Int>>,        // 颜色聚类
        val dominantColors: List<Int>,             // 主导颜色
        val colorVariance: Float                   // 颜色方差
    )

    /**
     * 分析路径颜色
     */
    private fun analyzePathColors(
        bitmap: Bitmap,
        samplePoints: List<Point>,
        config: SmartSelectionConfig
    ): ColorAnalysis {

        val colors = mutableListOf<Int>()
        /**
         * The whole bitmap is copied at 4 bytes per pixel, so a 2000×2000 image takes 16 MB.
         * performRegionSelection makes the same copy again.
         */
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)

        // 采集颜色样本
        for (point in samplePoints) {
            if (point.x >= 0 && point.x < bitmap.width &&
                point.y >= 0 && point.y < bitmap.height) {
                // The index is row-major with stride width, matching the getPixels call above.
                val index = point.y * bitmap.width + point.x
                colors.add(pixels[index])
            }
        }

        // 颜色聚类
        val colorClusters = performColorClustering(colors, config)

        // 找到主导颜色
        val dominantColors = colorClusters
            .sortedByDescending { it.size }
            .take(5)
            .map { it.first() }

        // 计算颜色方差
        val colorVariance = calculateColorVariance(colors, config)

        /**
         * dominantColors is the seed color of each of the five largest clusters. The stable sort
         * keeps earlier-created clusters first on ties.
         */
        return ColorAnalysis(
            sampleColors = colors,
            colorClusters = colorClusters,
            dominantColors = dominantColors,
            colorVariance = colorVariance
        )
    }

    /**
     * 执行颜色聚类
     */
    private fun performColorClustering(
        colors: List<Int>,
        config: SmartSelectionConfig
    ): List<List<Int>> {
        if (colors.isEmpty()) return emptyList()

        val clusters = mutableListOf<MutableList<Int>>()
        // The clustering threshold is twice baseTolerance, so the default is 30 in the chosen
        // color space.
        val threshold = config.baseTolerance * 2 // 使用较大的阈值进行聚类

        for (color in colors) {
            var addedToCluster = false

            // This is a greedy single pass that compares only against each cluster's first color.
            // A color near several seeds joins the earliest one, so results depend on sample
            // order.
            for (cluster in clusters) {
                if (cluster.isNotEmpty() &&
                    isColorSimilar(color, cluster.first(), threshold, config.colorSpaceMode)) {
                    cluster.add(color)
                    addedToCluster = true
                    break
                }
            }

            if (!addedToCluster) {
                clusters.add(mutableListOf(color))
            }
        }

        return clusters.map { it.toList() }
    }

    /**
     * 执行区域选择
     */
    private fun performRegionSelection(
        bitmap: Bitmap,
        colorAnalysis: ColorAnalysis,
        config: SmartSelectionConfig
    ): List<ColorRegion> {
        val regions = mutableListOf<ColorRegion>()
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)

        // Sharing visited across all dominant colors means a pixel taken by an earlier color is
        // never reconsidered for a later one.
        val visited = BooleanArray(pixels.size)

        // 对每个主导颜色进行区域选择
        for (dominantColor in colorAnalysis.dominantColors) {
            val tolerance = if (config.adaptiveTolerance) {
                // The tolerance is picked per dominant color, but its value depends only on the
                // overall sample variance and the config.
                calculateAdaptiveTolerance(dominantColor, colorAnalysis, config)
            } else {
                config.baseTolerance
            }

            val colorRegions = findColorRegions(
                pixels, bitmap.width, bitmap.height,
                dominantColor, tolerance, visited, config
            )

            regions.addAll(colorRegions)

            // The limit is checked only after a color's regions are added, so the list can exceed
            // maxRegions by whatever the last color found.
            if (regions.size >= config.maxRegions) break
        }

        return regions
    }

    /**
     * 计算自适应容差
     */
    private fun calculateAdaptiveTolerance(
        targetColor: Int,
        colorAnalysis: ColorAnalysis,
        config: SmartSelectionConfig
    ): Float {
        val baseTolerance = config.baseTolerance

        // 根据颜色方差调整容差
        val colorVariance = colorAnalysis.colorVariance
        // With the default 15, low variance gives 18, high variance gives 12, and anything else
        // stays 15.
        val varianceAdjustment = when {
            colorVariance < 20f -> 1.2f  // 低方差，扩大容差
            colorVariance > 80f -> 0.8f  // 高方差，缩小容差
            else -> 1.0f
        }

        // The clamp bounds the result to 10–50. Example: a baseTolerance of 5 with low variance
        // gives 6, which is raised to 10.
        return (baseTolerance * varianceAdjustment).coerceIn(10f, 50f)
    }

    /**
     * 查找颜色区域
     */
    private fun findColorRegions(
        pixels: IntArray,
        width: Int,
        height: Int,
        targetColor: Int,
        tolerance: Float,
        visited: BooleanArray,
        config: SmartSelectionConfig
    ): List<ColorRegion> {
        val regions = mutableListOf<ColorRegion>()

        // Seeds are tested only on even rows and columns, but the flood fill grows at full
        // resolution. An area lying entirely on odd rows or odd columns is never seeded.
        for (y in 0 until height step 2) { // 降采样以提高性能
            for (x in 0 until width step 2) {
                val index = y * width + x

                if (!visited[index] && isColorSimilar(pixels[index], targetColor, tolerance, config.colorSpaceMode)) {
                    // 找到新的颜色区域
                    val regionPixels = floodFillRegion(
                        pixels, width, height, x, y, targetColor, tolerance, visited, config
                    )

                    // Regions below minRegionSize are dropped, but their pixels stay marked
                    // visited, so later dominant colors cannot claim them.
                    if (regionPixels.size >= config.minRegionSize) {
                        val region = createColorRegion(regionPixels, targetColor)
                        regions.add(region)
                    }
                }
            }
        }

        return regions
    }

    /**
     * 填充式区域扩展
     */
    private fun floodFillRegion(
        pixels: IntArray,
        width: Int,
        height: Int,
        startX: Int,
        startY: Int,
        targetColor: Int,
        tolerance: Float,
        visited: BooleanArray,
        config: SmartSelectionConfig
    ): Set<Point> {
        val regionPixels = mutableSetOf<Point>()
        // removeFirst on an ArrayDeque makes this a FIFO queue, so the fill proceeds
        // breadth-first.
        val stack = ArrayDeque<Point>()
        val startIndex = startY * width + startX

        if (visited[startIndex]) return regionPixels

        stack.add(Point(startX, startY))
        // Pixels are marked visited when enqueued, so each pixel enters the queue at most once.
        visited[startIndex] = true
        regionPixels.add(Point(startX, startY))

        val directions = arrayOf(
            intArrayOf(-1, 0), intArrayOf(1, 0),
            intArrayOf(0, -1), intArrayOf(0, 1)
        )

        var iterations = 0
        // The cap counts dequeued pixels. Pixels already enqueued when it stops stay in the region
        // and stay visited but are never expanded, so a region can hold more than 10000 pixels.
        val maxIterations = 10000 // 限制单个区域的扩展次数

        while (stack.isNotEmpty() && iterations < maxIterations) {
            val current = stack.removeFirst()
            iterations++

            for (dir in directions) {
                val newX = current.x + dir[0]
                val newY = current.y + dir[1]

                if (newX in 0 until width && newY in 0 until height) {
                    val index = newY * width + newX

                    // Each neighbor is compared with targetColor, not with its neighbor, so
                    // gradual color drift cannot carry the region past the tolerance.
                    if (!visited[index] && isColorSimilar(pixels[index], targetColor, tolerance, config.colorSpaceMode)) {
                        visited[index] = true
                        val newPoint = Point(newX, newY)
                        regionPixels.add(newPoint)
                        stack.add(newPoint)
                    }
                }
            }
        }

        return regionPixels
    }

    /**
     * 创建颜色区域
     */
    private fun createColorRegion(pixels: Set<Point>, dominantColor: Int): ColorRegion {
        if (pixels.isEmpty()) {
            return ColorRegion(emptySet(), dominantColor, Rect(), dominantColor, 0f)
        }

        // 计算边界
        val minX = pixels.minOf { it.x }
        val minY = pixels.minOf { it.y }
        val maxX = pixels.maxOf { it.x }
        val maxY = pixels.maxOf { it.y }
        // The inclusive maximum coordinates become right and bottom, so a region one pixel wide
        // has bounds of zero width.
        val bounds = Rect(minX, minY, maxX, maxY)

        // 计算平均颜色和一致性（简化版本）
        val avgColor = dominantColor // 简化实现
        // Every region built here gets avgColor equal to dominantColor and coherence 1.
        val coherence = 1.0f // 简化实现

        return ColorRegion(pixels, dominantColor, bounds, avgColor, coherence)
    }

    /**
     * 优化区域
     */
    private fun optimizeRegions(regions: List<ColorRegion>, config: SmartSelectionConfig): List<ColorRegion> {
        // 按大小排序
        val sortedRegions = regions
            .sortedByDescending { it.pixels.size }
            .filter { it.pixels.size >= config.minRegionSize }

        // Regions are sorted largest first so that each greedy merge starts from the largest
        // unprocessed region.
        if (!config.regionExpansion) return sortedRegions

        // 尝试合并相邻的相似区域
        return mergeAdjacentRegions(sortedRegions, config)
    }

    /**
     * 合并相邻区域
     */
    private fun mergeAdjacentRegions(regions: List<ColorRegion>, config: SmartSelectionConfig): List<ColorRegion> {
        val mergedRegions = mutableListOf<ColorRegion>()
        val processed = BooleanArray(regions.size)

        for (i in regions.indices) {
            if (processed[i]) continue

            // currentRegion grows with each merge, so later candidates are tested against its
            // enlarged bounds. Regions before index i are never revisited.
            var currentRegion = regions[i]
            processed[i] = true

            // 查找可以合并的区域
            for (j in i + 1 until regions.size) {
                if (processed[j]) continue

                val otherRegion = regions[j]

                if (shouldMergeRegions(currentRegion, otherRegion, config)) {
                    currentRegion = mergeColorRegions(currentRegion, otherRegion)
                    processed[j] = true
                }
            }

            mergedRegions.add(currentRegion)
        }

        return mergedRegions
    }

    /**
     * 判断是否应该合并区域
     */
    private fun shouldMergeRegions(
        region1: ColorRegion,
        region2: ColorRegion,
        config: SmartSelectionConfig
    ): Boolean {
        // 颜色相似度检查
        if (!isColorSimilar(region1.dominantColor, region2.dominantColor,
                config.baseTolerance * 1.5f, config.colorSpaceMode)) {
            // The merge tolerance is 1.5× baseTolerance, 22.5 by default. Regions filled for the
            // same dominant color share that color and always pass this check.
            return false
        }

        // 边界相邻检查
        return areRegionsAdjacent(region1, region2)
    }

    /**
     * 检查区域是否相邻
     */
    private fun areRegionsAdjacent(region1: ColorRegion, region2: ColorRegion): Boolean {
        // Adjacency holds when the boxes intersect or when any pair of opposite edges lies within
        // 2 pixels. Example: right 100 against left 102 gives |−2| ≤ 2, so the regions count as
        // adjacent whatever their vertical positions.
        val bounds1 = region1.bounds
        val bounds2 = region2.bounds

        // 简化的相邻检查：边界框是否相交或接近
        return Rect.intersects(bounds1, bounds2) ||
                abs(bounds1.left - bounds2.right) <= 2 ||
                abs(bounds1.right - bounds2.left) <= 2 ||
                abs(bounds1.top - bounds2.bottom) <= 2 ||
                abs(bounds1.bottom - bounds2.top) <= 2
    }

    /**
     * 合并颜色区域
     */
    private fun mergeColorRegions(region1: ColorRegion, region2: ColorRegion): ColorRegion {
        // The pixel sets are combined by set union, and the bounding box below grows to cover both
        // regions.
        val mergedPixels = region1.pixels + region2.pixels
        val mergedBounds = Rect(
            minOf(region1.bounds.left, region2.bounds.left),
            minOf(region1.bounds.top, region2.bounds.top),
            maxOf(region1.bounds.right, region2.bounds.right),
            maxOf(region1.bounds.bottom, region2.bounds.bottom)
        )

        // The first region's dominant color is kept, so merged regions keep the color of the
        // larger, earlier region. avgColor is blended and coherence is averaged.
        return ColorRegion(
            pixels = mergedPixels,
            dominantColor = region1.dominantColor, // 保持主要颜色
            bounds = mergedBounds,
            avgColor = blendColors(region1.avgColor, region2.avgColor),
            coherence = (region1.coherence + region2.coherence) / 2
        )
    }

    /**
     * 合并所有区域的像素
     */
    private fun mergeRegions(regions: List<ColorRegion>): Set<Point> {
        val allPixels = mutableSetOf<Point>()
        for (region in regions) {
            allPixels.addAll(region.pixels)
        }
        return allPixels
    }

    /**
     * 计算选择质量
     */
    private fun calculateSelectionQuality(regions: List<ColorRegion>): Float {
        if (regions.isEmpty()) return 0f

        // The total is summed over regions. Pixels cannot repeat across regions because of the
        // shared visited array.
        val totalPixels = regions.sumOf { it.pixels.size }
        val avgCoherence = regions.map { it.coherence }.average().toFloat()
        val regionBalance = min(regions.size.toFloat() / 10f, 1f) // 区域数量平衡

        val sizeScore = min(totalPixels / 10000f, 1f) // 大小分数
        // Example: 3 regions totaling 6000 pixels with coherence 1 give 0.6×0.4 + 1×0.4 + 0.3×0.2
        // = 0.70.
        val qualityScore = sizeScore * 0.4f + avgCoherence * 0.4f + regionBalance * 0.2f

        return qualityScore.coerceIn(0f, 1f)
    }

    /**
     * 颜色相似度判断（支持多种颜色空间）
     */
    private fun isColorSimilar(
        color1: Int,
        color2: Int,
        tolerance: Float,
        colorSpaceMode: ColorSpaceMode
    ): Boolean {
        // The same tolerance number is interpreted in whichever space is chosen, so its meaning
        // changes with the mode.
        return when (colorSpaceMode) {
            ColorSpaceMode.RGB -> isColorSimilarRGB(color1, color2, tolerance)
            ColorSpaceMode.HSV -> isColorSimilarHSV(color1, color2, tolerance)
            ColorSpaceMode.LAB -> isColorSimilarLAB(color1, color2, tolerance)
        }
    }

    private fun isColorSimilarRGB(color1: Int, color2: Int, tolerance: Float): Boolean {
        val r1 = Color.red(color1)
        val g1 = Color.green(color1)
        val b1 = Color.blue(color1)

        val r2 = Color.red(color2)
        val g2 = Color.green(color2)
        val b2 = Color.blue(color2)

        // Example: (10,20,30) against (20,20,30) gives a distance of 10, which is within the
        // default 15.
        val distance = sqrt(((r1 - r2) * (r1 - r2) +
                (g1 - g2) * (g1 - g2) +
                (b1 - b2) * (b1 - b2)).toFloat())

        return distance <= tolerance
    }

    /**
     * Hue is taken in degrees and wraps around, so 350 and 10 differ by 20, not 340.
     */
    private fun isColorSimilarHSV(color1: Int, color2: Int, tolerance: Float): Boolean {
        val hsv1 = FloatArray(3)
        val hsv2 = FloatArray(3)
        Color.colorToHSV(color1, hsv1)
        Color.colorToHSV(color2, hsv2)

        // 色相差异（考虑圆形特性）
        val hueDiff = minOf(
            abs(hsv1[0] - hsv2[0]),
            360f - abs(hsv1[0] - hsv2[0])
        )

        // Saturation and value run 0–1 and are scaled to 0–100 so that they weigh against hue
        // degrees. Hue still spans up to 180 of the distance.
        val satDiff = abs(hsv1[1] - hsv2[1]) * 100
        val valDiff = abs(hsv1[2] - hsv2[2]) * 100

        val distance = sqrt(hueDiff * hueDiff + satDiff * satDiff + valDiff * valDiff)
        return distance <= tolerance
    }

    /**
     * The distance is the plain Euclidean distance in Lab (CIE76 ΔE), with tolerance in ΔE units.
     */
    private fun isColorSimilarLAB(color1: Int, color2: Int, tolerance: Float): Boolean {
        val lab1 = rgbToLab(color1)
        val lab2 = rgbToLab(color2)

        val deltaL = lab1[0] - lab2[0]
        val deltaA = lab1[1] - lab2[1]
        val deltaB = lab1[2] - lab2[2]

        val distance = sqrt((deltaL * deltaL + deltaA * deltaA + deltaB * deltaB).toDouble()).toFloat()
        return distance <= tolerance
    }

    private fun rgbToLab(color: Int): FloatArray {
        // Channels are normalized to 0–1 and mixed into XYZ, with each axis divided by a white
        // reference. For white, the first row sums to 0.9505, and dividing by 0.95047 gives about
        // 1.
        val r = Color.red(color) / 255f
        val g = Color.green(color) / 255f
        val b = Color.blue(color) / 255f

        // RGB to XYZ
        val x = (0.4124f * r + 0.3576f * g + 0.1805f * b) / 0.95047f
        val y = (0.2126f * r + 0.7152f * g + 0.0722f * b) / 1.0f
        val z = (0.0193f * r + 0.1192f * g + 0.9505f * b) / 1.08883f

        // XYZ to LAB
        val fx = if (x > 0.008856f) x.pow(1f/3f) else (7.787f * x + 16f/116f)
        // This is the Lab piecewise function: cube root above the threshold and a linear segment
        // below. White gives fy = 1, so L = 100. Black gives fy = 16/116, so L = 0.
        val fy = if (y > 0.008856f) y.pow(1f/3f) else (7.787f * y + 16f/116f)
        val fz = if (z > 0.008856f) z.pow(1f/3f) else (7.787f * z + 16f/116f)

        val l = 116f * fy - 16f
        val a = 500f * (fx - fy)
        val bb = 200f * (fy - fz)

        return floatArrayOf(l, a, bb)
    }

    /**
     * The result is the square root of the mean squared RGB distance from the mean color. Fewer
     * than two colors returns 0, which the adaptive tolerance treats as low variance (×1.2).
     */
    private fun calculateColorVariance(colors: List<Int>, config: SmartSelectionConfig): Float {
        if (colors.size < 2) return 0f

        val meanR = colors.map { Color.red(it) }.average()
        val meanG = colors.map { Color.green(it) }.average()
        val meanB = colors.map { Color.blue(it) }.average()

        val variance = colors.map { color ->
            val r = Color.red(color)
            val g = Color.green(color)
            val b = Color.blue(color)
            ((r - meanR).pow(2) + (g - meanG).pow(2) + (b - meanB).pow(2))
        }.average()

        // Example: black and white give a mean of 127.5 per channel, a squared distance of
        // 3×127.5² = 48768.75 each, and about 220.8, which is high variance.
        return sqrt(variance).toFloat()
    }

    private fun blendColors(color1: Int, color2: Int): Int {
        val r1 = Color.red(color1)
        val g1 = Color.green(color1)
        val b1 = Color.blue(color1)
        val a1 = Color.alpha(color1)

        val r2 = Color.red(color2)
        val g2 = Color.green(color2)
        val b2 = Color.blue(color2)
        val a2 = Color.alpha(color2)

        // Integer halving truncates, so channels of 255 and 0 blend to 127.
        return Color.argb(
            (a1 + a2) / 2,
            (r1 + r2) / 2,
            (g1 + g2) / 2,
            (b1 + b2) / 2
        )
    }
}

/*
 * Picks out a region of a bitmap that grows from seed pixels by colour similarity, and returns the
 * selected pixel set together with a smoothed outline as a Path. selectRegionEnhanced runs a fixed
 * pipeline. First, preprocessImage turns the bitmap into three floats per pixel plus edge and
 * gradient maps. Next, selectOptimalAlgorithm picks a strategy from image size, seed count and
 * config, and one of the execute functions builds the pixel set. Finally, postprocessResult
 * filters, smooths and traces the boundary. Every stage addresses pixels as y * width + x, with
 * colour channel k at index * 3 + k. The object-wide memoryPool is the only shared state and is
 * cleared at the end of every run.
 */
package com.torlenor.wardrobe.utils

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Path
import android.graphics.Point
import android.graphics.PointF
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 企业级图片区域选择算法
 * 集成多种先进算法：GrabCut风格混合方法、自适应区域生长、多尺度处理
 */
object EnhancedSelectionUtils {
    
    // 算法配置参数
    data class EnhancedConfig(
        val tolerance: Float = 35f,
        val colorSpace: ColorSpace = ColorSpace.LAB,
        val algorithmType: AlgorithmType = AlgorithmType.ADAPTIVE_GROWING,
        val enableMultiThreading: Boolean = true,
        val threadPoolSize: Int = 4,
        val enableGPUAcceleration: Boolean = false,
        val maxIterations: Int = 100000, // 迭代次数上限
        val minRegionSize: Int = 5, // 最小区域面积阈值
        val enableBoundarySmoothing: Boolean = true,
        val smoothingRadius: Int = 2,
        val enableMultiScale: Boolean = true, // 启用多尺度处理
        val scaleFactors: FloatArray = floatArrayOf(0.5f, 0.75f, 1.0f), // 多尺度因子
        val enableAdaptiveThreshold: Boolean = true,
        val edgePreservation: Boolean = true, // 边缘保护
        val contourAccuracy: Float = 1.0f // 轮廓精度控制
    )
    
    /**
     * Chooses which converter fills PreprocessedData.colorData and which distance test
     * isPixelSimilar applies; EnhancedConfig defaults to LAB.
     */
    enum class ColorSpace {
        RGB, HSV, LAB
    }
    
    /**
     * selectOptimalAlgorithm reads config.algorithmType only to check for GRABCUT_HYBRID; the
     * other three are chosen from image size, seed count and enableMultiScale.
     */
    enum class AlgorithmType {
        REGION_GROWING,      // 传统区域生长
        GRABCUT_HYBRID,      // GrabCut混合方法
        ADAPTIVE_GROWING,    // 自适应区域生长
        MULTI_SCALE         // 多尺度处理
    }
    
    // 处理结果包含详细信息
    data class SelectionResult(
        val selectedPixels: Set<Point>,
        val boundaryPath: Path?,
        val confidence: Float,
        val processingTime: Long,
        val memoryUsage: Long,
        val algorithmUsed: AlgorithmType
    )
    
    // 进度回调接口
    interface ProgressCallback {
        /**
         * progress is a fraction from 0 to 1. Stages report it independently, so a value from
         * processSeeds can be lower than one reported just before by executeMultiScale.
         */
        fun onProgress(progress: Float, stage: String)
        /**
         * Called once per successful run, before the final onProgress(1f).
         */
        fun onPerformanceMetrics(metrics: PerformanceMetrics)
        /**
         * Receives any exception thrown by the pipeline; selectRegionEnhanced then rethrows it.
         */
        fun onError(error: Throwable)
        fun onComplete(result: SelectionResult)
    }
    
    /**
     * Times are millisecond differences of System.currentTimeMillis. memoryPeak is used heap after
     * minus used heap before, so it can be negative if a collection ran in between.
     * pixelsProcessed counts the selection before post-processing.
     */
    data class PerformanceMetrics(
        val totalTime: Long,
        val preprocessTime: Long,
        val algorithmTime: Long,
        val postprocessTime: Long,
        val memoryPeak: Long,
        val pixelsProcessed: Int,
        val threadsUsed: Int
    )
    
    /**
     * 企业级区域选择主函数
     * 根据图像特征和需求自动选择最优算法
     */
    suspend fun selectRegionEnhanced(
        bitmap: Bitmap,
        seedPoints: List<Point>,
        config: EnhancedConfig = EnhancedConfig(),
        callback: ProgressCallback? = null
    ): SelectionResult = try {
        /**
         * Marks the start of totalTime, which covers all stages including callback calls.
         */
        val startTime = System.currentTimeMillis()
        /**
         * Used heap is total minus free; only the before/after difference is reported, not a true
         * peak.
         */
        val memoryBefore = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()
        
        /**
         * The callback is optional; every notification is skipped when it is null.
         */
        callback?.onProgress(0f, "初始化")
        
        // 1. 图像预处理和特征提取
        val preprocessStart = System.currentTimeMillis()
        /**
         * Runs on Dispatchers.Default and converts the whole bitmap once; every algorithm below
         * reads only this data, never the Bitmap itself.
         */
        val preprocessedData = preprocessImage(bitmap, config, callback)
        /**
         * Measured around the suspend call, so time spent switching dispatchers is included.
         */
        val preprocessTime = System.currentTimeMillis() - preprocessStart
        
        /**
         * Fractions 0.2, 0.3, 0.8 and 1 are fixed stage markers that bracket the algorithm's own
         * progress reports.
         */
        callback?.onProgress(0.2f, "算法选择")
        
        // 2. 自适应算法选择
        val selectedAlgorithm = selectOptimalAlgorithm(bitmap, seedPoints, config)
        
        /**
         * The algorithm choice depends on the bitmap and seeds, not only on config.algorithmType.
         */
        callback?.onProgress(0.3f, "执行选择算法")
        
        // 3. 执行选择的算法
        val algorithmStart = System.currentTimeMillis()
        /**
         * REGION_GROWING falls into the else branch together with any future enum value.
         */
        val result = when (selectedAlgorithm) {
            // Each branch returns a SelectionResult with zero time and memory and a null path;
            // those fields are filled later.
            AlgorithmType.GRABCUT_HYBRID -> executeGrabCutHybrid(preprocessedData, seedPoints, config, callback)
            AlgorithmType.ADAPTIVE_GROWING -> executeAdaptiveGrowing(preprocessedData, seedPoints, config, callback)
            AlgorithmType.MULTI_SCALE -> executeMultiScale(preprocessedData, seedPoints, config, callback)
            else -> executeRegionGrowing(preprocessedData, seedPoints, config, callback)
        }
        /**
         * Algorithm time excludes post-processing, which has its own measurement below.
         */
        val algorithmTime = System.currentTimeMillis() - algorithmStart
        
        /**
         * Post-processing can still shrink the selection to nothing if it is below minRegionSize.
         */
        callback?.onProgress(0.8f, "后处理优化")
        
        // 4. 后处理优化
        val postprocessStart = System.currentTimeMillis()
        /**
         * Returns a copy carrying the filtered pixels and the boundary Path; the input result is
         * not modified.
         */
        val finalResult = postprocessResult(result, config, callback)
        /**
         * Includes smoothing and contour tracing, both of which scale with selection size.
         */
        val postprocessTime = System.currentTimeMillis() - postprocessStart
        
        /**
         * Shared end point for totalTime.
         */
        val endTime = System.currentTimeMillis()
        /**
         * Second heap snapshot, paired with memoryBefore.
         */
        val memoryAfter = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()
        
        // 5. 生成性能指标
        val metrics = PerformanceMetrics(
            totalTime = endTime - startTime,
            preprocessTime = preprocessTime,
            algorithmTime = algorithmTime,
            postprocessTime = postprocessTime,
            memoryPeak = memoryAfter - memoryBefore,
            pixelsProcessed = result.selectedPixels.size,
            threadsUsed = if (config.enableMultiThreading) config.threadPoolSize else 1
        )
        
        /**
         * Metrics are delivered before completion progress, so listeners see them while the run is
         * still reported as unfinished.
         */
        callback?.onPerformanceMetrics(metrics)
        /**
         * Signals completion; onComplete is not invoked here.
         */
        callback?.onProgress(1f, "完成")
        
        /**
         * Overwrites the zero placeholders that every execute function leaves in processingTime
         * and memoryUsage, and records the strategy actually chosen.
         */
        finalResult.copy(
            processingTime = metrics.totalTime,
            memoryUsage = metrics.memoryPeak,
            algorithmUsed = selectedAlgorithm
        )
    } catch (e: Exception) {
        // The error is reported and then rethrown, so callers still receive it; the finally block
        // runs in both cases.
        callback?.onError(e)
        // Rethrowing keeps the suspend function's failure visible to the coroutine that called it.
        throw e
    } finally {
        // 清理内存池
        memoryPool.clear()
    }
    
    // 预处理数据结构
    private data class PreprocessedData(
        val originalPixels: IntArray,
        val colorData: FloatArray,      // 转换到LAB或其他颜色空间
        val edgeMap: BooleanArray?,     // 边缘信息
        val gradientMagnitude: FloatArray, // 梯度幅值
        val width: Int,
        val height: Int
    )
    
    /**
     * 图像预处理：颜色空间转换、边缘检测、梯度计算
     */
    private suspend fun preprocessImage(
        bitmap: Bitmap,
        config: EnhancedConfig,
        progressCallback: ProgressCallback?
    ): PreprocessedData = withContext(Dispatchers.Default) {
        /**
         * Width and height define the row-major layout shared by all per-pixel arrays.
         */
        val width = bitmap.width
        val height = bitmap.height
        /**
         * One ARGB int per pixel; a bitmap with w*h above Int.MAX_VALUE would overflow this size.
         */
        val pixels = IntArray(width * height)
        /**
         * A stride equal to width packs rows contiguously, so pixel (x, y) lands at y * width + x.
         */
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        
        // 颜色空间转换
        val colorData = when (config.colorSpace) {
            // Each converter returns pixels.size * 3 interleaved floats; channel scales differ
            // (LAB L is roughly 0 to 100, HSV and RGB are 0 to 1).
            ColorSpace.LAB -> convertToLAB(pixels, width, height)
            // Hue is stored divided by 360, which isHSVSimilar relies on for its wrap-around.
            ColorSpace.HSV -> convertToHSV(pixels, width, height)
            // Plain channel values divided by 255.
            ColorSpace.RGB -> convertToRGB(pixels, width, height)
        }
        
        // 边缘检测
        val edgeMap = if (config.edgePreservation) {
            // Computed only when edgePreservation is set; otherwise the field stays null.
            detectEdges(colorData, width, height)
        } else null
        
        // 梯度计算
        val gradientMagnitude = computeGradientMagnitude(colorData, width, height)
        
        /**
         * Keeps the original pixels next to the converted data so downsampleData can resample
         * both.
         */
        PreprocessedData(pixels, colorData, edgeMap, gradientMagnitude, width, height)
    }
    
    /**
     * 自适应算法选择
     */
    private fun selectOptimalAlgorithm(
        bitmap: Bitmap,
        seedPoints: List<Point>,
        config: EnhancedConfig
    ): AlgorithmType {
        // Example: a 640x480 bitmap gives 307200 pixels, above 300000, so MULTI_SCALE is chosen
        // when enableMultiScale is true (its default).
        val imageSize = bitmap.width * bitmap.height
        // Counts seeds before any bounds check, so off-image seeds still influence the choice.
        val seedCount = seedPoints.size
        
        // Branches are tested in order. A 2000x1000 image with GRABCUT_HYBRID configured takes the
        // first branch; the same image without it takes MULTI_SCALE.
        return when {
            // 大图像或多种子点且指定GrabCut时：使用GrabCut混合方法
            (imageSize > 1_000_000 || seedCount > 10) && config.algorithmType == AlgorithmType.GRABCUT_HYBRID -> {
                // Requires both a large input (more than one million pixels or more than 10 seeds)
                // and an explicit GRABCUT_HYBRID request.
                AlgorithmType.GRABCUT_HYBRID
            }
            
            // 较大图像且启用多尺度：使用多尺度处理
            imageSize > 300_000 && config.enableMultiScale -> {
                // Reached for any image above 300000 pixels unless multi-scale is disabled.
                AlgorithmType.MULTI_SCALE
            }
            
            // 多种子点：使用自适应区域生长
            seedCount > 5 -> {
                // Six or more seeds on a small image select adaptive growing, which uses the same
                // growth routine with a higher confidence value.
                AlgorithmType.ADAPTIVE_GROWING
            }
            
            else -> AlgorithmType.REGION_GROWING
        }
    }
    
    /**
     * GrabCut混合方法实现
     */
    private suspend fun executeGrabCutHybrid(
        data: PreprocessedData,
        seedPoints: List<Point>,
        config: EnhancedConfig,
        progressCallback: ProgressCallback?
    ): SelectionResult = withContext(Dispatchers.Default) {
        
        // 1. 初始化trimap（三值图：前景、背景、未知）
        val trimap = initializeTrimap(data, seedPoints, config)
        
        // 2. 学习前景和背景的高斯混合模型(GMM)
        val (fgGMM, bgGMM) = learnGMMs(data, trimap, config)
        
        // 3. 图割分割
        val selectedPixels = performGraphCut(data, fgGMM, bgGMM, trimap, config, progressCallback)
        
        // 4. 生成最终结果（边界路径在后处理中生成）
        SelectionResult(
            selectedPixels = selectedPixels,
            boundaryPath = null,
            confidence = 0.9f,
            processingTime = 0,
            memoryUsage = 0,
            algorithmUsed = AlgorithmType.GRABCUT_HYBRID
        )
    }
    
    /**
     * 自适应区域生长算法
     */
    private suspend fun executeAdaptiveGrowing(
        data: PreprocessedData,
        seedPoints: List<Point>,
        config: EnhancedConfig,
        progressCallback: ProgressCallback?
    ): SelectionResult = withContext(Dispatchers.Default) {
        
        // A fresh visited array per call means no marks carry over from earlier runs.
        val selectedPixels = processSeeds(seedPoints, data, BooleanArray(data.width * data.height), config, progressCallback)
        
        SelectionResult(
            selectedPixels = selectedPixels,
            boundaryPath = null,
            confidence = 0.8f,
            processingTime = 0,
            memoryUsage = 0,
            algorithmUsed = AlgorithmType.ADAPTIVE_GROWING
        )
    }
    
    /**
     * 从种子点进行区域生长
     */
    private fun processSeeds(
        seedPoints: List<Point>,
        data: PreprocessedData,
        visited: BooleanArray,
        config: EnhancedConfig,
        progressCallback: ProgressCallback?
    ): Set<Point> {
        // result collects every pixel marked visited, including those still queued when the
        // iteration cap stops the loop.
        val result = mutableSetOf<Point>()
        // FIFO order gives breadth-first growth outward from all seeds at once.
        val queue = ArrayDeque<Point>()
        
        // 初始化种子点
        seedPoints.forEach { seed ->
            if (seed.x in 0 until data.width && seed.y in 0 until data.height) {
                // Row-major index of the seed; computed only after the bounds check so it cannot
                // go out of range.
                val index = seed.y * data.width + seed.x
                // Duplicate seeds, or seeds already marked by the caller's visited array, are
                // skipped entirely.
                if (!visited[index]) {
                    queue.addLast(seed)
                    visited[index] = true
                    // Adds a new Point so the result does not share the caller's seed objects.
                    result.add(Point(seed.x, seed.y))
                }
            }
        }
        
        // 8邻域广度优先生长
        val directions = arrayOf(
            intArrayOf(-1, 0), intArrayOf(1, 0), intArrayOf(0, -1), intArrayOf(0, 1),
            intArrayOf(-1, -1), intArrayOf(-1, 1), intArrayOf(1, -1), intArrayOf(1, 1) // 8方向
        )
        
        // Counts dequeued pixels. With the default cap of 100000, growth stops after that many
        // expansions even if the queue still holds pixels.
        var iterations = 0
        while (queue.isNotEmpty() && iterations < config.maxIterations) {
            // The loop condition already guarantees a non-empty queue, so removeFirst is the
            // branch that runs.
            val point = if (queue.isNotEmpty()) queue.removeFirst() else Point(0, 0) // 安全处理
            // Index of the pixel being expanded; neighbours are compared against it, not against
            // the seed.
            val pointIndex = point.y * data.width + point.x
            
            // 检查新的相邻点
            for (direction in directions) {
                val newX = point.x + direction[0]
                val newY = point.y + direction[1]
                // May be out of range for edge pixels, but the bounds test in the condition below
                // short-circuits before it is used.
                val newIndex = newY * data.width + newX
                
                // Similarity is judged between adjacent pixels, so a region can spread across a
                // gradual colour gradient whose ends differ by much more than the tolerance.
                if (newX in 0 until data.width && newY in 0 until data.height &&
                    !visited[newIndex] && isPixelSimilar(pointIndex, newIndex, data, config)) {
                    
                    // Marking a pixel before it is enqueued ensures each pixel enters the queue at
                    // most once, even when reachable from several neighbours.
                    visited[newIndex] = true
                    val newPoint = Point(newX, newY)
                    result.add(newPoint)
                    queue.addLast(newPoint)
                }
            }
            
            if (++iterations % 1000 == 0) {
                // Example: at iteration 50000 with the default cap, progress is 0.3 + 0.4 * 0.5 =
                // 0.5; the value reaches 0.7 only if the cap is hit.
                progressCallback?.onProgress(0.3f + 0.4f * iterations / config.maxIterations, "区域生长中")
            }
        }
        
        // Returned unordered; ordering is only created later by traceBoundary.
        return result
    }
    
    /**
     * 计算梯度幅值
     */
    private fun computeGradientMagnitude(
        colorData: FloatArray,
        width: Int,
        height: Int
    ): FloatArray {
        // Border rows and columns are never written and stay 0.
        val gradient = FloatArray(width * height)
        
        // Starting at 1 and stopping one short of the edge keeps index ± 1 and index ± width
        // inside the image.
        for (y in 1 until height - 1) {
            for (x in 1 until width - 1) {
                val index = y * width + x
                
                // 简化的梯度计算（使用L通道）
                val dx = (colorData[(index + 1) * 3] - colorData[(index - 1) * 3]) / 2f
                // Central differences on channel 0 only (L in LAB, hue in HSV, red in RGB);
                // multiplying by 3 moves from a pixel index to its first channel.
                val dy = (colorData[((index + width) * 3)] - colorData[(index - width) * 3]) / 2f
                
                // Euclidean magnitude of the two central differences.
                gradient[index] = sqrt(dx * dx + dy * dy)
            }
        }
        
        return gradient
    }
    
    /**
     * Plain Euclidean distance across the three LAB channels.
     */
    private fun isLABSimilar(colorData: FloatArray, i1: Int, i2: Int, tolerance: Float): Boolean {
        val deltaE = sqrt(
            (colorData[i1] - colorData[i2]) * (colorData[i1] - colorData[i2]) +
            (colorData[i1 + 1] - colorData[i2 + 1]) * (colorData[i1 + 1] - colorData[i2 + 1]) +
            (colorData[i1 + 2] - colorData[i2 + 2]) * (colorData[i1 + 2] - colorData[i2 + 2])
        )
        // The threshold is tolerance * 0.4, so the default tolerance of 35 accepts neighbours
        // within 14 units.
        return deltaE <= tolerance * 0.4f
    }
    
    /**
     * Distance in normalised HSV space where hue is a fraction of a full turn.
     */
    private fun isHSVSimilar(colorData: FloatArray, i1: Int, i2: Int, tolerance: Float): Boolean {
        val h1 = colorData[i1]
        val s1 = colorData[i1 + 1]
        val v1 = colorData[i1 + 2]
        
        val h2 = colorData[i2]
        val s2 = colorData[i2 + 1]
        val v2 = colorData[i2 + 2]
        
        val hDiff = abs(h1 - h2)
        // Wraps hue around the circle: hues 0.95 and 0.05 differ by 0.9 directly but by 0.1 around
        // the wheel.
        val hAngle = min(hDiff, 1f - hDiff)
        // Hue difference is weighted by 2 inside the root, so a 0.1 hue step alone gives a
        // distance of about 0.141.
        val distance = sqrt(2 * hAngle * hAngle + (s1 - s2) * (s1 - s2) + (v1 - v2) * (v1 - v2))
        // The default tolerance 35 becomes 35 / 255 ≈ 0.137, which that 0.1 hue step already
        // exceeds.
        return distance <= tolerance / 255f
    }
    
    /**
     * Weighted RGB distance using the luma coefficients 0.299, 0.587 and 0.114.
     */
    private fun isRGBSimilar(colorData: FloatArray, i1: Int, i2: Int, tolerance: Float): Boolean {
        val r1 = colorData[i1]
        val g1 = colorData[i1 + 1]
        val b1 = colorData[i1 + 2]
        
        val r2 = colorData[i2]
        val g2 = colorData[i2 + 1]
        val b2 = colorData[i2 + 2]
        
        val distance = sqrt(0.299f * (r1 - r2) * (r1 - r2) + 
                           0.587f * (g1 - g2) * (g1 - g2) + 
                           0.114f * (b1 - b2) * (b1 - b2))
        // Same tolerance / 255 scaling as HSV; a pure red difference of 0.25 gives sqrt(0.299 *
        // 0.0625) ≈ 0.137, right at the default limit.
        return distance <= tolerance / 255f
    }
    
    /**
     * 回退方案：简化的区域生长
     */
    private suspend fun executeRegionGrowing(
        data: PreprocessedData,
        seedPoints: List<Point>,
        config: EnhancedConfig,
        progressCallback: ProgressCallback?
    ): SelectionResult = withContext(Dispatchers.Default) {
        // Same growth routine as adaptive growing; only the reported confidence and algorithm tag
        // differ.
        val selectedPixels = processSeeds(seedPoints, data, BooleanArray(data.width * data.height), config, progressCallback)
        
        SelectionResult(
            selectedPixels = selectedPixels,
            boundaryPath = null,
            confidence = 0.5f,
            processingTime = 0,
            memoryUsage = 0,
            algorithmUsed = AlgorithmType.REGION_GROWING
        )
    }
    
    // 数据结构和辅助类
    private class GaussianMixture(private val components: Int) {
        /**
         * One 3-channel mean per component, overwritten by fit.
         */
        private val means = Array(components) { FloatArray(3) } // 三通道颜色均值
        /**
         * A full 3x3 matrix is stored, but only the diagonal is ever read or updated.
         */
        private val covariances = Array(components) { Array(3) { FloatArray(3) } }
        /**
         * Mixing weights start at 1/components and stay 0 if fit returns early on empty samples.
         */
        private val weights = FloatArray(components)
        
        /**
         * Initial means are random samples, so results can differ between runs on the same input.
         */
        fun fit(samples: List<FloatArray>) {
            // With no samples the model keeps zero weights, and probability() returns 0 for every
            // colour.
            if (samples.isEmpty()) return
            
            // 简化的EM算法实现
            for (i in 0 until components) {
                // copyOf prevents later mean updates from modifying the sample array itself.
                means[i] = samples[Random.nextInt(samples.size)].copyOf()
                weights[i] = 1f / components
                
                // 初始化协方差矩阵
                for (j in 0 until 3) {
                    for (k in 0 until 3) {
                        // Covariance starts as the identity matrix.
                        covariances[i][j][k] = if (j == k) 1f else 0f
                    }
                }
            }
            
            // 迭代EM算法
            repeat(5) {
                // A fixed 5 EM rounds are run with no convergence test.
                updateParameters(samples)
            }
        }
        
        private fun updateParameters(samples: List<FloatArray>) {
            // Allocates samples × components floats each round; for a large background border this
            // is the dominant memory cost.
            val responsibilities = Array(samples.size) { FloatArray(components) }
            
            // E步：计算责任概率
            for (i in samples.indices) {
                val sample = samples[i]
                var totalProb = 0f
                
                for (j in 0 until components) {
                    // Unnormalised responsibility: component weight times diagonal Gaussian
                    // density.
                    val prob = weights[j] * gaussianPDF(sample, means[j], covariances[j])
                    responsibilities[i][j] = prob
                    totalProb += prob
                }
                
                // If every density underflows, the raw near-zero values are kept and this sample
                // contributes almost nothing to the M step.
                if (totalProb > 1e-8f) {
                    for (j in 0 until components) {
                        responsibilities[i][j] /= totalProb
                    }
                }
            }
            
            // M步：更新参数
            for (j in 0 until components) {
                var totalWeight = 0f
                val newMean = FloatArray(3)
                
                for (i in samples.indices) {
                    val weight = responsibilities[i][j]
                    totalWeight += weight
                    
                    for (k in 0 until 3) {
                        newMean[k] += weight * samples[i][k]
                    }
                }
                
                // A component with negligible total responsibility keeps its previous weight, mean
                // and variance.
                if (totalWeight > 1e-8f) {
                    // New weight is the component's share of all samples.
                    weights[j] = totalWeight / samples.size
                    
                    for (k in 0 until 3) {
                        means[j][k] = newMean[k] / totalWeight
                    }
                    
                    // 简化的协方差更新（对角矩阵）
                    for (k in 0 until 3) {
                        var varSum = 0f
                        for (i in samples.indices) {
                            val diff = samples[i][k] - means[j][k]
                            varSum += responsibilities[i][j] * diff * diff
                        }
                        // The 1e-6 floor keeps gaussianPDF from dividing by zero or taking ln(0)
                        // when a component collapses onto identical colours.
                        covariances[j][k][k] = maxOf(varSum / totalWeight, 1e-6f)
                    }
                }
            }
        }
        
        /**
         * Density of an axis-aligned Gaussian: the exponent sums -0.5 * diff² / variance per
         * channel and detCov sums the log variances.
         */
        private fun gaussianPDF(sample: FloatArray, mean: FloatArray, covariance: Array<FloatArray>): Float {
            var exponent = 0f
            var detCov = 0f
            
            for (i in 0 until 3) {
                val diff = sample[i] - mean[i]
                exponent -= 0.5f * diff * diff / covariance[i][i]
                detCov += ln(covariance[i][i])
            }
            
            // Evaluated in log space and exponentiated once; far samples can still underflow to 0.
            return exp(exponent - detCov * 0.5f - ln(2 * PI.toFloat()) * 1.5f)
        }
        
        /**
         * Mixture density: the weight-averaged component densities for one colour.
         */
        fun probability(sample: FloatArray): Float {
            var totalProb = 0f
            for (i in 0 until components) {
                totalProb += weights[i] * gaussianPDF(sample, means[i], covariances[i])
            }
            return totalProb
        }
    }
    
    // 内存池管理类
    private class MemoryPool {
        /**
         * Pools hand out previously recycled arrays to avoid repeated allocation of image-sized
         * buffers.
         */
        private val intArrayPool = mutableListOf<IntArray>()
        private val booleanArrayPool = mutableListOf<BooleanArray>()
        private val pointListPool = mutableListOf<MutableList<Point>>()
        
        fun getIntArray(size: Int): IntArray {
            // Only the first pooled array is tried; if it is too small it is discarded and a new
            // one is allocated. A reused array keeps whatever values it held when recycled.
            return intArrayPool.removeFirstOrNull()?.takeIf { it.size >= size } ?: IntArray(size)
        }
        
        fun getBooleanArray(size: Int): BooleanArray {
            return booleanArrayPool.removeFirstOrNull()?.takeIf { it.size >= size } ?: BooleanArray(size)
        }
        
        fun getPointList(): MutableList<Point> {
            return if (pointListPool.isNotEmpty()) {
                // Point lists, unlike arrays, are cleared on reuse.
                pointListPool.removeFirst().also { it.clear() }
            } else mutableListOf()
        }
        
        fun recycleIntArray(array: IntArray) {
            // At most 10 arrays are held; extras are left to the garbage collector.
            if (intArrayPool.size < 10) intArrayPool.add(array)
        }
        
        fun recycleBooleanArray(array: BooleanArray) {
            if (booleanArrayPool.size < 10) booleanArrayPool.add(array)
        }
        
        fun recyclePointList(list: MutableList<Point>) {
            // Lists are cleared on recycle as well as on reuse, and the pool is capped at 5.
            if (pointListPool.size < 5) {
                list.clear()
                pointListPool.add(list)
            }
        }
        
        /**
         * Drops all pooled buffers; selectRegionEnhanced calls this in its finally block after
         * every run.
         */
        fun clear() {
            intArrayPool.clear()
            booleanArrayPool.clear()
            pointListPool.clear()
        }
    }
    
    /**
     * A single pool on the object, shared by every call to selectRegionEnhanced.
     */
    private val memoryPool = MemoryPool()
    
    /**
     * Builds a label per pixel: 255 foreground, 0 background, 128 unknown.
     */
    private fun initializeTrimap(data: PreprocessedData, seedPoints: List<Point>, config: EnhancedConfig): IntArray {
        // Starts with every pixel unknown.
        val trimap = IntArray(data.width * data.height) { 128 } // 128=未知
        
        // 标记种子点周围为前景
        seedPoints.forEach { seed ->
            for (dy in -3..3) {
                // Marks a disc around each seed: the 7x7 window limited to distance ≤ 3 covers 29
                // pixels.
                for (dx in -3..3) {
                    val x = seed.x + dx
                    val y = seed.y + dy
                    // Clips the disc at the image edges, so seeds near a border mark fewer pixels.
                    if (x in 0 until data.width && y in 0 until data.height) {
                        val dist = sqrt((dx * dx + dy * dy).toFloat())
                        if (dist <= 3) {
                            trimap[y * data.width + x] = 255 // 255=前景
                        }
                    }
                }
            }
        }
        
        // 图像边界设为背景
        for (y in 0 until data.height) {
            for (x in 0 until data.width) {
                // Treats a 5-pixel frame around the image as background.
                if (x < 5 || x >= data.width - 5 || y < 5 || y >= data.height - 5) {
                    // Seed discs are marked first, so a seed near the edge keeps its foreground
                    // label inside the frame.
                    if (trimap[y * data.width + x] != 255) {
                        trimap[y * data.width + x] = 0 // 0=背景
                    }
                }
            }
        }
        
        return trimap
    }
    
    /**
     * Gathers colours of labelled pixels; unknown (128) pixels are left out of both models.
     */
    private fun learnGMMs(data: PreprocessedData, trimap: IntArray, config: EnhancedConfig): Pair<GaussianMixture, GaussianMixture> {
        val fgSamples = mutableListOf<FloatArray>()
        val bgSamples = mutableListOf<FloatArray>()
        
        // 收集样本
        for (i in trimap.indices) {
            // Trimap index i maps to colour channels at i * 3 .. i * 3 + 2.
            val colorIndex = i * 3
            val color = floatArrayOf(
                data.colorData[colorIndex],
                data.colorData[colorIndex + 1],
                data.colorData[colorIndex + 2]
            )
            
            // Each labelled pixel gets its own 3-element copy, so sample count equals labelled
            // pixel count.
            when (trimap[i]) {
                255 -> fgSamples.add(color)
                0 -> bgSamples.add(color)
            }
        }
        
        // 训练GMM
        val fgGMM = GaussianMixture(5)
        // Five components per model; an empty foreground set leaves a model that scores every
        // colour 0.
        fgGMM.fit(fgSamples)
        
        val bgGMM = GaussianMixture(5)
        // The background model is usually trained on the 5-pixel frame, so its size grows with
        // image perimeter.
        bgGMM.fit(bgSamples)
        
        return Pair(fgGMM, bgGMM)
    }
    
    /**
     * Classifies each unknown pixel independently in raster order by comparing model densities,
     * nudged by already-selected neighbours.
     */
    private fun performGraphCut(
        data: PreprocessedData,
        fgGMM: GaussianMixture,
        bgGMM: GaussianMixture,
        trimap: IntArray,
        config: EnhancedConfig,
        progressCallback: ProgressCallback?
    ): Set<Point> {
        val result = mutableSetOf<Point>()
        
        // In raster order, result holds only pixels already visited, so the left and upper
        // neighbours can count as selected while right and lower ones cannot.
        for (y in 0 until data.height) {
            for (x in 0 until data.width) {
                val i = y * data.width + x
                val colorIndex = i * 3
                
                // Background (0) pixels are never added; foreground (255) pixels are always added.
                when (trimap[i]) {
                    128 -> { // 未知区域，进行分割
                        val color = floatArrayOf(
                            data.colorData[colorIndex],
                            data.colorData[colorIndex + 1],
                            data.colorData[colorIndex + 2]
                        )
                        
                        val fgProb = fgGMM.probability(color)
                        val bgProb = bgGMM.probability(color)
                        
                        // 考虑空间连贯性
                        val spatialWeight = computeSpatialWeight(x, y, data, result)
                        
                        // Example: fgProb 0.9, bgProb 1.0, left and upper neighbours selected out
                        // of 4 in-bounds gives weight 1.25, and 0.9 * 1.25 = 1.125 > 1.0, so the
                        // pixel is selected.
                        if (fgProb * spatialWeight > bgProb) {
                            result.add(Point(x, y))
                        }
                    }
                    // Seed-disc pixels are included regardless of colour.
                    255 -> result.add(Point(x, y)) // 前景
                }
            }
        }
        
        return result
    }
    
    /**
     * Returns 1 plus half the fraction of in-bounds 4-neighbours already selected, so the range is
     * 1 to 1.5.
     */
    private fun computeSpatialWeight(x: Int, y: Int, data: PreprocessedData, selectedPixels: Set<Point>): Float {
        val neighbors = arrayOf(
            Point(x-1, y), Point(x+1, y), Point(x, y-1), Point(x, y+1)
        )
        
        var neighborCount = 0
        var selectedCount = 0
        
        // Out-of-image neighbours are excluded from both counts, so corner pixels divide by 2.
        neighbors.forEach { loc ->
            if (loc.x in 0 until data.width && loc.y in 0 until data.height) {
                neighborCount++
                if (selectedPixels.contains(loc)) {
                    selectedCount++
                }
            }
        }
        
        // The else branch covers a 1x1 image, where no neighbour is in bounds.
        return if (neighborCount > 0) {
            1f + 0.5f * selectedCount.toFloat() / neighborCount
        } else 1f
    }
    
    /**
     * Applies minimum size, optional smoothing and path tracing, in that order.
     */
    private fun postprocessResult(result: SelectionResult, config: EnhancedConfig, progressCallback: ProgressCallback?): SelectionResult {
        // 1. 移除小区域
        var cleanedPixels = result.selectedPixels
        // Example: with minRegionSize 5 a 4-pixel selection becomes empty, and boundaryPath keeps
        // the null set by the algorithm.
        if (cleanedPixels.size < config.minRegionSize) {
            return result.copy(selectedPixels = emptySet())
        }
        
        // 2. 边界平滑
        if (config.enableBoundarySmoothing) {
            // Smoothing can only remove pixels, so the result stays a subset of the algorithm's
            // selection.
            cleanedPixels = smoothBoundaries(cleanedPixels, config.smoothingRadius)
        }
        
        // 3. 生成优化路径
        val boundaryPath = generateOptimizedBoundaryPath(cleanedPixels)
        
        // The path is traced from the smoothed pixels, not the raw selection.
        return result.copy(
            selectedPixels = cleanedPixels,
            boundaryPath = boundaryPath
        )
    }
    
    /**
     * Keeps a pixel when at least half of its (2r+1)² window is selected, counting the pixel
     * itself. With radius 2 the window is 25, so 13 hits are needed.
     */
    private fun smoothBoundaries(pixels: Set<Point>, radius: Int): Set<Point> {
        val smoothed = mutableSetOf<Point>()
        // String keys "x,y" are built for every pixel and every window probe.
        val pointMap = pixels.associateBy { "${it.x},${it.y}" }

        pixels.forEach { point ->
            var count = 0
            var totalNeighbors = 0

            for (dy in -radius..radius) {
                for (dx in -radius..radius) {
                    val key = "${point.x + dx},${point.y + dy}"
                    // Positions outside the image count toward the window total but never hit, so
                    // edge pixels are easier to drop.
                    totalNeighbors++
                    if (pointMap.containsKey(key)) count++
                }
            }

            // 保留超过50%邻域的点
            if (count.toFloat() / totalNeighbors >= 0.5f) {
                // Radius 0 gives a window of 1 that always contains the point, so nothing is
                // removed.
                smoothed.add(point)
            }
        }

        return smoothed
    }
    
    /**
     * Returns an empty Path when there is no selection or boundary.
     */
    private fun generateOptimizedBoundaryPath(pixels: Set<Point>): Path {
        val path = Path()
        
        if (pixels.isEmpty()) return path
        
        // 使用改进的轮廓跟踪算法
        val boundary = findBoundaryPoints(pixels)
        // A non-empty selection always has some boundary pixel, since its extreme points lack a
        // neighbour.
        if (boundary.isEmpty()) return path
        
        // 轮廓跟踪
        val orderedBoundary = traceBoundary(boundary)
        // traceBoundary returns its input when it has two or fewer points, so an empty input
        // yields an empty list.
        if (orderedBoundary.isEmpty()) return path
        
        val start = orderedBoundary[0]
        // The path starts at the top-most, then left-most boundary pixel chosen by traceBoundary.
        path.moveTo(start.x.toFloat(), start.y.toFloat())
        
        // 使用二次贝塞尔曲线平滑边界
        for (i in 1 until orderedBoundary.size) {
            val current = orderedBoundary[i]
            val previous = orderedBoundary[i - 1]
            
            // The final segment is a straight line; close() then joins it back to the start.
            if (i == orderedBoundary.size - 1) {
                path.lineTo(current.x.toFloat(), current.y.toFloat())
            } else {
                val next = orderedBoundary[i + 1]
                // 计算控制点（基于相邻点的角度平滑）
                val controlPoint = calculateBezierControl(previous, current, next)
                // Each interior point is reached by a quadratic curve whose control point leans
                // along the prev-to-next direction.
                path.quadTo(controlPoint.x, controlPoint.y, current.x.toFloat(), current.y.toFloat())
            }
        }
        
        path.close()
        return path
    }
    
    /**
     * A boundary pixel is a selected pixel with at least one 4-neighbour outside the set, which
     * includes neighbours outside the image.
     */
    private fun findBoundaryPoints(pixels: Set<Point>): List<Point> {
        val boundary = mutableListOf<Point>()
        // Lookups go through a Set built from the input.
        val pixelSet = pixels.toSet()
        
        pixels.forEach { point ->
            val neighbors = arrayOf(
                Point(point.x - 1, point.y), Point(point.x + 1, point.y),
                Point(point.x, point.y - 1), Point(point.x, point.y + 1)
            )
            
            // 如果是4邻域边界点
            if (neighbors.any { !pixelSet.contains(it) }) {
                boundary.add(point)
            }
        }
        
        return boundary
    }
    
    /**
     * Orders boundary pixels by greedy nearest-neighbour steps of at most 2.8 pixels; each step
     * scans all points, so cost grows with the square of boundary size.
     */
    private fun traceBoundary(boundaryPoints: List<Point>): List<Point> {
        if (boundaryPoints.size <= 2) return boundaryPoints
        
        val visited = mutableSetOf<Point>()
        val result = mutableListOf<Point>()
        
        // 找到最左上角的边界点作为起点
        val start = boundaryPoints.minByOrNull { it.y * 10000 + it.x } ?: return boundaryPoints
        // The start minimises y * 10000 + x, which orders by row then column while x stays below
        // 10000.
        result.add(start)
        visited.add(start)
        
        var current = start
        // 2.8 admits steps such as (2,1) at 2.24 but excludes (2,2) at 2.83.
        val BOUNDARY_DISTANCE = 2.8f // 边界检查距离
        val directions = arrayOf(
            Point(-1, -1), Point(0, -1), Point(1, -1),   // 上方3个点
            Point(-1, 0),             Point(1, 0),       // 左右各1个点
            Point(-1, 1), Point(0, 1), Point(1, 1)       // 下方3个点
        )
        
        // 8邻域跟踪
        while (visited.size < boundaryPoints.size) {
            // Reset each step; a tie in distance keeps the earlier point in list order.
            var nextPoint: Point? = null
            var minDistance = Float.MAX_VALUE
            
            // 寻找最近的未访问边界点
            for (point in boundaryPoints) {
                if (!visited.contains(point)) {
                    val distance = sqrt(((current.x - point.x) * (current.x - point.x) +
                                       (current.y - point.y) * (current.y - point.y)).toFloat())
                    
                    // Both conditions must hold, so points beyond 2.8 pixels are never chosen even
                    // if nothing nearer remains.
                    if (distance < minDistance && distance <= BOUNDARY_DISTANCE) {
                        minDistance = distance
                        nextPoint = point
                    }
                }
            }
            
            // Tracing ends when no unvisited point is within reach, so separate pieces and inner
            // holes are left out of the path.
            if (nextPoint == null) break
            
            result.add(nextPoint)
            visited.add(nextPoint)
            // The walk continues from the newly chosen point, not the start.
            current = nextPoint
        }
        
        return result
    }
    
    /**
     * Control point = current + 0.3 * (next - prev). Example: prev (0,0), current (1,0), next
     * (2,1) gives (1.6, 0.3).
     */
    private fun calculateBezierControl(prev: Point, current: Point, next: Point): PointF {
        // 简化的二次贝塞尔控制点计算
        val controlX = current.x + (next.x - prev.x) * 0.3f
        val controlY = current.y + (next.y - prev.y) * 0.3f
        
        return PointF(controlX, controlY)
    }
    
    /**
     * Scales sRGB channels to 0..1, applies a linear RGB-to-XYZ matrix, then maps through
     * cubicRoot to L, a, b.
     */
    private fun convertToLAB(pixels: IntArray, width: Int, height: Int): FloatArray {
        val labData = FloatArray(pixels.size * 3)
        
        for (i in pixels.indices) {
            val pixel = pixels[i]
            val r = Color.red(pixel) / 255f
            val g = Color.green(pixel) / 255f
            val b = Color.blue(pixel) / 255f
            
            // RGB转XYZ
            val x = 0.4124f * r + 0.3576f * g + 0.1805f * b
            // Y drives lightness. For white (1,1,1) Y = 1.0, so L = 116 - 16 = 100.
            val y = 0.2126f * r + 0.7152f * g + 0.0722f * b
            val z = 0.0193f * r + 0.1192f * g + 0.9505f * b
            
            // XYZ转LAB
            val index = i * 3
            
            // For black, Y = 0 goes through the linear branch to 16/116, giving L = 0.
            labData[index] = 116 * cubicRoot(y) - 16
            labData[index + 1] = 500 * (cubicRoot(x) - cubicRoot(y))
            labData[index + 2] = 200 * (cubicRoot(y) - cubicRoot(z))
        }
        
        return labData
    }
    
    // LAB转换中的非线性映射
    private fun cubicRoot(value: Float): Float {
        // Cube root above 0.008856 and the linear segment 7.787 * v + 16/116 below it.
        return if (value > 0.008856f) value.pow(1/3f) else (7.787f * value) + (16/116f)
    }
    
    /**
     * Stores hue divided by 360 plus saturation and value, all in 0..1.
     */
    private fun convertToHSV(pixels: IntArray, width: Int, height: Int): FloatArray {
        val hsvData = FloatArray(pixels.size * 3)
        // One scratch array is reused for every pixel.
        val hsv = FloatArray(3)
        
        for (i in pixels.indices) {
            val pixel = pixels[i]
            // Color.colorToHSV writes hue in degrees and saturation and value as fractions.
            Color.colorToHSV(pixel, hsv)
            
            val index = i * 3
            hsvData[index] = hsv[0] / 360f
            hsvData[index + 1] = hsv[1]
            hsvData[index + 2] = hsv[2]
        }
        
        return hsvData
    }
    
    /**
     * Channel values scaled to 0..1.
     */
    private fun convertToRGB(pixels: IntArray, width: Int, height: Int): FloatArray {
        val rgbData = FloatArray(pixels.size * 3)
        
        for (i in pixels.indices) {
            val pixel = pixels[i]
            val index = i * 3
            
            rgbData[index] = Color.red(pixel) / 255f
            rgbData[index + 1] = Color.green(pixel) / 255f
            rgbData[index + 2] = Color.blue(pixel) / 255f
        }
        
        return rgbData
    }
    
    /**
     * Converts pixel indices to channel offsets (times 3) and dispatches on the configured colour
     * space.
     */
    private fun isPixelSimilar(index1: Int, index2: Int, data: PreprocessedData, config: EnhancedConfig): Boolean {
        val color1Index = index1 * 3
        val color2Index = index2 * 3
        
        return when (config.colorSpace) {
            // Tolerance semantics differ by space: LAB scales it by 0.4, while HSV and RGB divide
            // it by 255.
            ColorSpace.LAB -> isLABSimilar(data.colorData, color1Index, color2Index, config.tolerance)
            ColorSpace.HSV -> isHSVSimilar(data.colorData, color1Index, color2Index, config.tolerance)
            else -> isRGBSimilar(data.colorData, color1Index, color2Index, config.tolerance)
        }
    }
    
    /**
     * Runs 3x3 Sobel kernels over the mean of the three channels and flags magnitudes above 0.1;
     * border pixels stay false.
     */
    private fun detectEdges(colorData: FloatArray, width: Int, height: Int): BooleanArray {
        // 简化的边缘检测 - 使用Sobel算子
        val edges = BooleanArray(width * height)
        val sobelX = arrayOf(intArrayOf(-1, 0, 1), intArrayOf(-2, 0, 2), intArrayOf(-1, 0, 1))
        val sobelY = arrayOf(intArrayOf(-1, -2, -1), intArrayOf(0, 0, 0), intArrayOf(1, 2, 1))
        
        for (y in 1 until height - 1) {
            for (x in 1 until width - 1) {
                var gx = 0f
                var gy = 0f
                
                for (i in -1..1) {
                    for (j in -1..1) {
                        val pixelIndex = (y + i) * width + (x + j)
                        // The mean is taken in whatever space colorData uses, so the 0.1 threshold
                        // acts on different ranges per space.
                        val intensity = (colorData[pixelIndex * 3] + colorData[pixelIndex * 3 + 1] + colorData[pixelIndex * 3 + 2]) / 3f
                        gx += intensity * sobelX[i + 1][j + 1]
                        gy += intensity * sobelY[i + 1][j + 1]
                    }
                }
                
                val magnitude = sqrt(gx * gx + gy * gy)
                // Magnitude is sqrt(gx² + gy²) of the two kernel responses.
                edges[y * width + x] = magnitude > 0.1f
            }
        }
        
        return edges
    }
    
    /**
     * Grows the region at each scale, maps each result back to full size, unions them, and then
     * runs a full-resolution pass.
     */
    private suspend fun executeMultiScale(
        data: PreprocessedData,
        seedPoints: List<Point>,
        config: EnhancedConfig,
        progressCallback: ProgressCallback?
    ): SelectionResult = withContext(Dispatchers.Default) {
        // 多尺度处理实现
        var result = emptySet<Point>()
        // Ascending order, so the default runs at 0.5, then 0.75, then 1.0.
        val scaleFactors = config.scaleFactors.sorted()
        
        // Results only accumulate; a pixel selected at any scale stays selected.
        for ((i, scale) in scaleFactors.withIndex()) {
            // With three scales the reports are 0.2, 0.5 and 0.8, and growth progress is reported
            // in between.
            progressCallback?.onProgress(0.2f + i * 0.3f, "多尺度处理 ${i + 1}/${scaleFactors.size}")
            
            // 下采样
            val downsampled = downsampleData(data, scale)
            
            // 种子点映射到当前尺度
            val scaledSeeds = seedPoints.map { Point((it.x * scale).toInt(), (it.y * scale).toInt()) }
            
            // 在小尺度上执行分割
            val scaleResult = processSeeds(scaledSeeds, downsampled, 
                BooleanArray(downsampled.width * downsampled.height), config, progressCallback)
            
            // 上采样到原始尺度
            val upsampled = upsampleResult(scaleResult, scale, data.width, data.height)
            
            // 融合结果
            result = if (result.isEmpty()) upsampled else result + upsampled
        }
        
        // 在最终尺度上优化边界
        progressCallback?.onProgress(0.8f, "最终优化")
        // Growth at full resolution, seeded with the original seeds and a sample of earlier
        // pixels.
        val refined = refineAtOriginalScale(data, seedPoints, result, config, progressCallback)
        
        // Final selection is the union of the multi-scale and refined sets.
        SelectionResult(
            selectedPixels = result + refined,
            boundaryPath = null,
            confidence = 0.85f,
            processingTime = 0,
            memoryUsage = 0,
            algorithmUsed = AlgorithmType.MULTI_SCALE
        )
    }

    /**
     * Nearest-neighbour resampling. Example: width 640 at scale 0.5 gives 320, and new x 10 reads
     * original x 20.
     */
    private fun downsampleData(data: PreprocessedData, scale: Float): PreprocessedData {
        val newWidth = (data.width * scale).toInt()
        val newHeight = (data.height * scale).toInt()
        val newSize = newWidth * newHeight

        val newPixels = IntArray(newSize)
        val newColorData = FloatArray(newSize * 3)
        val newGradientMagnitude = FloatArray(newSize)

        for (y in 0 until newHeight) {
            for (x in 0 until newWidth) {
                // Clamping keeps rounding at scales above 1 from reading past the image.
                val origX = (x / scale).toInt().coerceIn(0, data.width - 1)
                val origY = (y / scale).toInt().coerceIn(0, data.height - 1)
                val origIndex = origY * data.width + origX
                val newIndex = y * newWidth + x

                newPixels[newIndex] = data.originalPixels[origIndex]
                newColorData[newIndex * 3] = data.colorData[origIndex * 3]
                newColorData[newIndex * 3 + 1] = data.colorData[origIndex * 3 + 1]
                newColorData[newIndex * 3 + 2] = data.colorData[origIndex * 3 + 2]
                newGradientMagnitude[newIndex] = data.gradientMagnitude[origIndex]
            }
        }

        // The edge map is not carried over, and the downsampled data has none.
        return PreprocessedData(newPixels, newColorData, null, newGradientMagnitude, newWidth, newHeight)
    }

    /**
     * Maps each point back with / scale and stamps a 3x3 block. At scale 0.5 point (10,5) covers x
     * 19..21 and y 9..11.
     */
    private fun upsampleResult(result: Set<Point>, scale: Float, originalWidth: Int, originalHeight: Int): Set<Point> {
        val upsampled = mutableSetOf<Point>()
        
        result.forEach { point ->
            val origX = (point.x / scale).toInt()
            val origY = (point.y / scale).toInt()
            
            // 简单的最近邻上采样
            for (dy in -1..1) {
                for (dx in -1..1) {
                    // Clamped coordinates mean blocks at the border pile onto edge pixels instead
                    // of leaving the image.
                    val newX = (origX + dx).coerceIn(0, originalWidth - 1)
                    val newY = (origY + dy).coerceIn(0, originalHeight - 1)
                    upsampled.add(Point(newX, newY))
                }
            }
        }
        
        return upsampled
    }

    /**
     * Reruns growth at full resolution using up to 10 earlier pixels, in set iteration order, plus
     * the original seeds.
     */
    private fun refineAtOriginalScale(data: PreprocessedData, seedPoints: List<Point>, 
                                     previousResult: Set<Point>, config: EnhancedConfig, 
                                     progressCallback: ProgressCallback?): Set<Point> {
        // 在原始尺度上进行最终的精细调整
        val enhancedSeeds = previousResult.take(10) + seedPoints
        // The array may come from the pool, sized at least width * height.
        val visited = memoryPool.getBooleanArray(data.width * data.height)
        
        // 初始化已访问标记
        previousResult.forEach { point ->
            val index = point.y * data.width + point.x
            // Marks earlier pixels so growth does not re-add them; the check skips indices beyond
            // the array.
            if (index < visited.size) visited[index] = true
        }
        
        // processSeeds skips seeds that are already marked, so only unmarked seeds and their
        // growth end up in the returned set.
        val refinedResult = processSeeds(enhancedSeeds, data, visited, config, progressCallback)
        
        // Returned to the pool for reuse until selectRegionEnhanced clears it.
        memoryPool.recycleBooleanArray(visited)
        return refinedResult
    }
}

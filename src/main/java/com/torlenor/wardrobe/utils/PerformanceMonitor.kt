/*
 * Records how selection algorithms perform and uses those records, together with a device tier, to
 * pick an algorithm for a new image. initialize builds the device profile once. recordPerformance
 * feeds each run into an LRU cache, running per-algorithm averages and a per-algorithm moving
 * threshold. selectOptimalAlgorithm and getAlgorithmScore read those averages and thresholds back.
 * All state lives in this singleton and is shared by every caller; clearPerformanceData resets it.
 * If initialize was never called, selection detects a profile from the context passed in, or skips
 * the tier tests when there is none.
 */
package com.torlenor.wardrobe.utils

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.os.Debug
import androidx.collection.LruCache
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.runBlocking

/**
 * 性能监控与自适应学习优化系统
 * 学习不同算法在不同场景下的性能表现，自动推荐最优方案
 */
object PerformanceMonitor {
    
    private const val TAG = "PerformanceMonitor"
    
    /**
     * 算法性能指标
     */
    data class PerformanceMetrics(
        val algorithmType: String,
        val imageSize: Int,
        val seedCount: Int,
        val executionTime: Long,
        val memoryUsed: Long,
        val pixelsProcessed: Int,
        val accuracy: Float,
        val cpuUsage: Float,
        val timestamp: Long = System.currentTimeMillis()
    )
    
    /**
     * 设备性能画像
     */
    data class DeviceProfile(
        val cpuCores: Int,
        val totalMemoryMB: Long,
        val availableMemoryMB: Long,
        val gpuSupport: Boolean,
        val renderScriptSupport: Boolean,
        val performanceTier: PerformanceTier
    )
    
    /**
     * Assigned in detectDeviceProfile and then read by selectOptimalAlgorithm, getAlgorithmScore
     * and, by name, the overview.
     */
    enum class PerformanceTier {
        LOW,    // 低端设备
        MEDIUM, // 中端设备  
        HIGH,   // 高端设备
        FLAGSHIP // 旗舰设备
    }
    
    /**
     * 算法统计信息
     */
    data class AlgorithmStats(
        val totalExecutions: Int,
        val avgExecutionTime: Double,
        val avgMemoryUsage: Double,
        val avgAccuracy: Double,
        val successRate: Double,
        val lastUsed: Long
    )
    
    // 性能缓存
    private val performanceCache = LruCache<String, PerformanceMetrics>(100)
    /**
     * Keyed by the algorithmType string given to recordPerformance. isAlgorithmRecommended looks
     * up the literal names "GRABCUT_HYBRID" and "MULTI_SCALE", so runs must be recorded under
     * those exact strings to affect selection.
     */
    private val algorithmStats = ConcurrentHashMap<String, AlgorithmStats>()
    /**
     * Null until initialize runs. A profile detected inside selectOptimalAlgorithm is not stored
     * here, so each such call detects it again.
     */
    private var deviceProfile: DeviceProfile? = null
    
    // 统计计数器
    private val executionCounter = AtomicInteger(0)
    /**
     * Sum of every recorded executionTime; getPerformanceOverview divides it by executionCounter
     * to get the overall mean.
     */
    private val totalExecutionTime = AtomicLong(0)
    
    // 自适应学习参数
    private val learningRate = 0.1f
    /**
     * A threshold per algorithm that starts at 0.5 on first use. Each recorded run moves it a
     * tenth of the way toward that run's score, and the result is clamped to [0.1, 0.9].
     */
    private val adaptiveThresholds = mutableMapOf<String, Float>()
    
    /**
     * 初始化性能监控系统
     */
    fun initialize(context: Context) {
        // The profile is set before the history is loaded, so the tier is already known by the
        // time any data is read.
        deviceProfile = detectDeviceProfile(context)
        loadPerformanceHistory()
    }
    
    /**
     * 检测设备性能画像
     */
    private fun detectDeviceProfile(context: Context): DeviceProfile {
        val runtime = Runtime.getRuntime()
        // totalMem is device RAM as reported by ActivityManager, so the tier thresholds compare
        // against device memory.
        val memInfo = ActivityManager.MemoryInfo().also {
            (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(it)
        }
        // Integer division truncates bytes to whole MB. For example, 3758096384 bytes gives 3584
        // MB, which is below the 4000 MB needed for HIGH.
        val totalMemoryMB = memInfo.totalMem / (1024 * 1024)
        val availableMemoryMB = memInfo.availMem / (1024 * 1024)
        
        val cpuCores = runtime.availableProcessors()
        // Only the OpenGL and RenderScript flags are kept from the result returned here.
        val gpuCapabilities = GPUAccelerationUtils.detectGPUCapabilities(context)
        
        // Checked top-down, so a device must meet both the core and memory minimums of a tier.
        // Example: 8 cores with 3000 MB of RAM fall to MEDIUM.
        val performanceTier = when {
            cpuCores >= 8 && totalMemoryMB >= 6000 -> PerformanceTier.FLAGSHIP
            cpuCores >= 6 && totalMemoryMB >= 4000 -> PerformanceTier.HIGH
            cpuCores >= 4 && totalMemoryMB >= 2000 -> PerformanceTier.MEDIUM
            else -> PerformanceTier.LOW
        }
        
        return DeviceProfile(
            cpuCores = cpuCores,
            totalMemoryMB = totalMemoryMB,
            availableMemoryMB = availableMemoryMB,
            gpuSupport = gpuCapabilities.supportsOpenGL,
            renderScriptSupport = gpuCapabilities.supportsRenderScript,
            performanceTier = performanceTier
        )
    }
    
    /**
     * 记录性能指标
     */
    fun recordPerformance(
        algorithmType: String,
        imageSize: Int,
        seedCount: Int,
        executionTime: Long,
        memoryUsed: Long,
        pixelsProcessed: Int,
        accuracy: Float = 0.8f
    ) {
        // getCurrentCpuUsage sleeps, so every call to recordPerformance blocks the calling thread
        // for about 100 ms before anything is stored.
        val metrics = PerformanceMetrics(
            algorithmType = algorithmType,
            imageSize = imageSize,
            seedCount = seedCount,
            executionTime = executionTime,
            memoryUsed = memoryUsed,
            pixelsProcessed = pixelsProcessed,
            accuracy = accuracy,
            cpuUsage = getCurrentCpuUsage()
        )
        
        // 缓存指标
        val cacheKey = "$algorithmType-$imageSize-$seedCount"
        // Runs with the same type, size and seed count share a key, so the newer run replaces the
        // older one. The cache holds 100 entries and drops the least recently used one.
        performanceCache.put(cacheKey, metrics)
        
        // 更新统计信息
        updateAlgorithmStats(algorithmType, metrics)
        
        // 更新总计数器
        executionCounter.incrementAndGet()
        totalExecutionTime.addAndGet(executionTime)
        
        // 自适应学习
        adaptiveLearning(algorithmType, metrics)
    }
    
    /**
     * 更新算法统计信息
     */
    private fun updateAlgorithmStats(algorithmType: String, metrics: PerformanceMetrics) {
        // compute runs this read-modify-write atomically for the key, so concurrent records for
        // one algorithm are not lost.
        algorithmStats.compute(algorithmType) { _, current ->
            if (current == null) {
                AlgorithmStats(
                    totalExecutions = 1,
                    avgExecutionTime = metrics.executionTime.toDouble(),
                    avgMemoryUsage = metrics.memoryUsed.toDouble(),
                    avgAccuracy = metrics.accuracy.toDouble(),
                    successRate = if (metrics.accuracy > 0.5) 1.0 else 0.0,
                    lastUsed = metrics.timestamp
                )
            } else {
                val newTotal = current.totalExecutions + 1
                // A run counts as a success when its accuracy is above 0.5, and the rate is the
                // running mean of 0/1 outcomes. Example: a rate of 0.5 over 2 runs plus one
                // success gives (0.5*2+1)/3 ≈ 0.667.
                val newSuccessRate = if (metrics.accuracy > 0.5) {
                    (current.successRate * current.totalExecutions + 1.0) / newTotal
                } else {
                    (current.successRate * current.totalExecutions) / newTotal
                }
                
                // Each average is rebuilt by re-weighting the old mean with the old count.
                // Example: avgExecutionTime 200 over 3 runs plus a new 400 gives (600+400)/4 =
                // 250.
                AlgorithmStats(
                    totalExecutions = newTotal,
                    avgExecutionTime = (current.avgExecutionTime * current.totalExecutions + metrics.executionTime) / newTotal,
                    avgMemoryUsage = (current.avgMemoryUsage * current.totalExecutions + metrics.memoryUsed) / newTotal,
                    avgAccuracy = (current.avgAccuracy * current.totalExecutions + metrics.accuracy) / newTotal,
                    successRate = newSuccessRate,
                    lastUsed = metrics.timestamp
                )
            }
        }
    }
    
    /**
     * 自适应学习优化
     */
    private fun adaptiveLearning(algorithmType: String, metrics: PerformanceMetrics) {
        val performanceScore = calculatePerformanceScore(metrics)
        val currentThreshold = adaptiveThresholds.getOrDefault(algorithmType, 0.5f)
        
        // 根据性能调整阈值
        val newThreshold = currentThreshold + learningRate * (performanceScore - currentThreshold)
        // Example: a threshold of 0.5 and a score of 0.8 give 0.5+0.1*(0.3) = 0.53. Repeated high
        // scores lift the bar that isAlgorithmRecommended requires successRate to reach.
        adaptiveThresholds[algorithmType] = newThreshold.coerceIn(0.1f, 0.9f)
    }
    
    /**
     * 计算性能评分
     */
    private fun calculatePerformanceScore(metrics: PerformanceMetrics): Float {
        // 综合评分：执行时间（30%）、内存使用（20%）、准确度（50%）
        val timeScore = 1.0f - (metrics.executionTime / 10000f).coerceIn(0f, 1f)
        // An executionTime of 10000 or more scores 0 for time, and a memoryUsed of 100 or more
        // scores 0 for memory. Accuracy is not clamped, so the total stays within [0, 1] only when
        // accuracy does.
        val memoryScore = 1.0f - (metrics.memoryUsed / 100f).coerceIn(0f, 1f)
        val accuracyScore = metrics.accuracy
        
        // Example: time 2000, memory 50 and accuracy 0.8 give 0.3*0.8 + 0.2*0.5 + 0.5*0.8 = 0.74.
        return 0.3f * timeScore + 0.2f * memoryScore + 0.5f * accuracyScore
    }
    
    /**
     * 智能算法选择
     */
    fun selectOptimalAlgorithm(
        imageSize: Int,
        seedCount: Int,
        context: Context? = null
    ): Pair<EnhancedSelectionUtils.AlgorithmType, String> {
        val device = deviceProfile ?: context?.let { detectDeviceProfile(it) }
        
        // 基于设备性能画像选择算法
        val algorithm = when {
            // The branches are tested in order and the first match wins. Any imageSize under
            // 100000 gets REGION_GROWING whatever the tier. With a null device, neither tier test
            // can match.
            imageSize < 100000 || device?.performanceTier == PerformanceTier.LOW -> {
                EnhancedSelectionUtils.AlgorithmType.REGION_GROWING
            }
            // Large images on HIGH or FLAGSHIP get GRABCUT_HYBRID only after its recorded stats
            // pass isAlgorithmRecommended; otherwise they fall back to MULTI_SCALE.
            imageSize > 2000000 && device?.performanceTier in listOf(PerformanceTier.HIGH, PerformanceTier.FLAGSHIP) -> {
                if (isAlgorithmRecommended("GRABCUT_HYBRID")) {
                    EnhancedSelectionUtils.AlgorithmType.GRABCUT_HYBRID
                } else {
                    EnhancedSelectionUtils.AlgorithmType.MULTI_SCALE
                }
            }
            // Reached by mid-size images, and by large images on a MEDIUM tier or with no device.
            // Example: imageSize 500000 with 10 seeds on MEDIUM gives ADAPTIVE_GROWING.
            seedCount > 8 -> {
                EnhancedSelectionUtils.AlgorithmType.ADAPTIVE_GROWING
            }
            else -> {
                if (isAlgorithmRecommended("MULTI_SCALE")) {
                    EnhancedSelectionUtils.AlgorithmType.MULTI_SCALE
                } else {
                    EnhancedSelectionUtils.AlgorithmType.ADAPTIVE_GROWING
                }
            }
        }
        
        // 生成选择理由
        val reason = generateSelectionReason(algorithm, imageSize, seedCount, device)
        
        return algorithm to reason
    }
    
    /**
     * 检查算法是否被推荐
     */
    private fun isAlgorithmRecommended(algorithmType: String): Boolean {
        val stats = algorithmStats[algorithmType]
        val threshold = adaptiveThresholds.getOrDefault(algorithmType, 0.5f)
        
        // An algorithm with no recorded runs is never recommended. Example: successRate 0.7,
        // threshold 0.53 and avgAccuracy 0.65 pass; an avgAccuracy of 0.55 fails.
        return stats != null && stats.successRate >= threshold && stats.avgAccuracy >= 0.6
    }
    
    /**
     * 生成选择理由
     */
    private fun generateSelectionReason(
        algorithm: EnhancedSelectionUtils.AlgorithmType,
        imageSize: Int,
        seedCount: Int,
        device: DeviceProfile?
    ): String {
        // The text depends only on the chosen algorithm, not on the branch that chose it.
        return when (algorithm) {
            EnhancedSelectionUtils.AlgorithmType.REGION_GROWING -> {
                "小图像或低端设备，选择轻量级区域生长算法"
            }
            EnhancedSelectionUtils.AlgorithmType.GRABCUT_HYBRID -> {
                "大图像且高端设备，使用 GrabCut 混合算法获得最佳质量"
            }
            EnhancedSelectionUtils.AlgorithmType.MULTI_SCALE -> {
                "中等复杂度图像，使用多尺度处理平衡性能和质量"
            }
            EnhancedSelectionUtils.AlgorithmType.ADAPTIVE_GROWING -> {
                "多种子点或复杂场景，使用自适应区域生长"
            }
        }
    }
    
    /**
     * 获取当前CPU使用率（简化实现）
     */
    private fun getCurrentCpuUsage(): Float {
        // Measures this thread's CPU time across a 100 ms sleep and returns it as a fraction of
        // that window. For example, 2 ms of CPU time gives 0.02. Any exception, such as an
        // interrupted sleep, yields 0.
        return try {
            val startTime = Debug.threadCpuTimeNanos()
            Thread.sleep(100)
            val endTime = Debug.threadCpuTimeNanos()
            val cpuTime = (endTime - startTime) / 1_000_000.0 // 转换为毫秒
            (cpuTime / 100.0).toFloat().coerceIn(0f, 100f)
        } catch (e: Exception) {
            0f
        }
    }
    
    /**
     * 获取算法统计信息
     */
    fun getAlgorithmStats(): Map<String, AlgorithmStats> {
        // Returns a copy, so later records do not change a map already handed out.
        return algorithmStats.toMap()
    }
    
    /**
     * 获取性能概览
     */
    fun getPerformanceOverview(): Map<String, Any> {
        val totalExecutions = executionCounter.get()
        // With no executions, this returns 0.0 instead of dividing by zero.
        val avgExecutionTime = if (totalExecutions > 0) {
            totalExecutionTime.get().toDouble() / totalExecutions
        } else 0.0
        
        return mapOf(
            "totalExecutions" to totalExecutions,
            "avgExecutionTime" to avgExecutionTime,
            "algorithmCount" to algorithmStats.size,
            "cacheSize" to performanceCache.size(),
            "deviceTier" to (deviceProfile?.performanceTier?.name ?: "UNKNOWN")
        )
    }
    
    /**
     * 运行性能基准测试
     */
    suspend fun runBenchmark(context: Context, testBitmap: Bitmap): Map<String, Long> {
        // Runs the three operations one after another on the same bitmap and times each with the
        // wall clock, in milliseconds.
        val results = mutableMapOf<String, Long>()
        val testSeeds = listOf(Point(100, 100), Point(200, 200))
        
        // 测试不同算法的性能
        val startTime1 = System.currentTimeMillis()
        FastSelectionUtils.selectRegion(testBitmap, testSeeds)
        results["RegionGrowing"] = System.currentTimeMillis() - startTime1
        
        val startTime2 = System.currentTimeMillis()
        val enhancedConfig = EnhancedSelectionUtils.EnhancedConfig(
            algorithmType = EnhancedSelectionUtils.AlgorithmType.ADAPTIVE_GROWING
        )
        // runBlocking waits for the enhanced selection to finish, so its whole duration falls
        // inside the second measurement.
        runBlocking {
            EnhancedSelectionUtils.selectRegionEnhanced(testBitmap, testSeeds, enhancedConfig)
        }
        results["EnhancedSelection"] = System.currentTimeMillis() - startTime2
        
        val startTime3 = System.currentTimeMillis()
        GPUAccelerationUtils.gaussianBlurGPU(context, testBitmap, 5.0f)
        results["GPUAcceleration"] = System.currentTimeMillis() - startTime3
        
        return results
    }
    
    /**
     * 清理性能监控数据
     */
    fun clearPerformanceData() {
        // The device profile is kept, so the tier survives a reset while all learned stats and
        // thresholds start over.
        performanceCache.evictAll()
        algorithmStats.clear()
        executionCounter.set(0)
        totalExecutionTime.set(0)
        adaptiveThresholds.clear()
    }
    
    /**
     * 导出性能数据
     */
    fun exportPerformanceData(): String {
        // The algorithmStats and adaptiveThresholds maps are included as they stand. The string is
        // built right away, so it reflects their contents at this moment.
        val data = mapOf(
            "overview" to getPerformanceOverview(),
            "algorithmStats" to algorithmStats,
            "deviceProfile" to deviceProfile,
            "adaptiveThresholds" to adaptiveThresholds
        )
        
        // The output is Kotlin's map and data-class toString format, and a missing device profile
        // appears as "null".
        return data.toString()
    }
    
    /**
     * 加载性能历史数据
     */
    private fun loadPerformanceHistory() {
    }
    
    /**
     * 保存性能数据
     */
    fun savePerformanceData() {
    }
    
    /**
     * 获取算法推荐分数
     */
    fun getAlgorithmScore(algorithmType: String, imageSize: Int, seedCount: Int): Float {
        val stats = algorithmStats[algorithmType]
        val threshold = adaptiveThresholds.getOrDefault(algorithmType, 0.5f)
        
        // Without recorded stats, only this base score and the device multipliers apply. For
        // example, REGION_GROWING on LOW scores 0.5*1.3 = 0.65.
        var score = 0.5f // 基础分数
        
        // 基于历史性能及当前阈值调整分数
        stats?.let {
            // With stats, the weighted terms replace the base score and sum to at most 1 before
            // scaling; the final clamp to [0, 1] bounds the device multipliers.
            score = (it.avgAccuracy * 0.3).toFloat()
            // The clamp comes after the weighting, so an avgExecutionTime of 5000 or more adds 0
            // instead of a negative amount.
            score += ((1.0 - it.avgExecutionTime / 5000.0) * 0.2).toFloat().coerceAtLeast(0f)
            score += (it.successRate * 0.2).toFloat()
            // Example: avgAccuracy 0.8, avgExecutionTime 1000, successRate 0.9 and threshold 0.6
            // give 0.24 + 0.16 + 0.18 + 0.18 = 0.76. For MULTI_SCALE on HIGH, this becomes 0.912.
            score += threshold * 0.3f
        }
        
        // 基于设备性能调整分数
        deviceProfile?.let { profile ->
            when (algorithmType) {
                "GRABCUT_HYBRID" -> if (profile.performanceTier == PerformanceTier.LOW) score *= 0.5f
                "REGION_GROWING" -> if (profile.performanceTier == PerformanceTier.LOW) score *= 1.3f
                "MULTI_SCALE" -> if (profile.performanceTier in listOf(PerformanceTier.HIGH, PerformanceTier.FLAGSHIP)) score *= 1.2f
            }
        }
        
        return score.coerceIn(0f, 1f)
    }
}

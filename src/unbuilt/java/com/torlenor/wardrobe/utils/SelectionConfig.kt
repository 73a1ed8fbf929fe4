/*
 * Builds selection-algorithm configurations for a bitmap. getRecommendedConfig gets a device
 * profile and a suggested algorithm from PerformanceMonitor, then passes both to one of four
 * private builders chosen by preset mode; the balanced builder also tweaks its base by use case.
 * autoAdjustConfig can then rescale iterations and scales by pixel count, and raises tolerance for
 * elongated images. validateConfig, getConfigDescription and compareConfigs only read a finished
 * config and return text, with compareConfigs ranking configs through a fixed additive score. The
 * object keeps no state of its own, and PerformanceMonitor is initialized before its profile is
 * read.
 */
package com.torlenor.wardrobe.utils

import android.content.Context
import android.graphics.Bitmap
import com.torlenor.wardrobe.utils.EnhancedSelectionUtils.AlgorithmType
import com.torlenor.wardrobe.utils.EnhancedSelectionUtils.ColorSpace
import com.torlenor.wardrobe.utils.PerformanceMonitor.DeviceProfile

/**
 * 精准选择配置管理器
 * 提供不同场景下的最优配置方案
 */
object SelectionConfig {
    /**
     * 预设配置模式
     */
    enum class PresetMode {
        SPEED_OPTIMIZED,    // 速度优先
        QUALITY_OPTIMIZED,  // 质量优先
        BALANCED,           // 平衡模式
        CUSTOM             // 自定义配置
    }
    
    /**
     * 使用场景配置
     */
    enum class UseCase {
        PHOTO_CUTOUT,       // 照片抠图
        PRODUCT_SELECTION,  // 商品选取
        ARTISTIC_CREATION,  // 艺术创作
        BATCH_PROCESSING    // 批量处理
    }
    
    /**
     * 获取推荐配置
     */
    fun getRecommendedConfig(
        context: Context,
        bitmap: Bitmap,
        presetMode: PresetMode = PresetMode.BALANCED,
        useCase: UseCase = UseCase.PHOTO_CUTOUT
    ): EnhancedSelectionUtils.EnhancedConfig {
        
        // 初始化性能监控
        PerformanceMonitor.initialize(context)
        // The profile may be null. Each builder then falls back to four threads, and the quality
        // and balanced builders turn GPU off by reading renderScriptSupport with a false default.
        val deviceProfile = PerformanceMonitor.getDeviceProfile()
        
        // 智能算法选择
        val (optimalAlgorithm, reason) = PerformanceMonitor.selectOptimalAlgorithm(
            bitmap.width * bitmap.height, // 总像素数
            5,
            context
        )
        
        // The chosen algorithm and its reason go to standard output. Only the algorithm is passed
        // on; the reason is not used anywhere else.
        println("🤖 算法选择: $optimalAlgorithm")
        println("📝 选择原因: $reason")
        
        // 根据预设模式生成配置
        return when (presetMode) {
            // This when is an expression over the enum with no else, so adding a PresetMode
            // without a branch here stops compilation.
            PresetMode.SPEED_OPTIMIZED -> createSpeedOptimizedConfig(optimalAlgorithm, deviceProfile)
            PresetMode.QUALITY_OPTIMIZED -> createQualityOptimizedConfig(optimalAlgorithm, deviceProfile)
            // Only the balanced branch receives useCase; the other three presets ignore it.
            PresetMode.BALANCED -> createBalancedConfig(optimalAlgorithm, deviceProfile, useCase)
            PresetMode.CUSTOM -> createCustomConfig(optimalAlgorithm, deviceProfile)
        }
    }
    
    /**
     * 创建速度优先配置
     */
    private fun createSpeedOptimizedConfig(
        algorithmType: EnhancedSelectionUtils.AlgorithmType,
        deviceProfile: PerformanceMonitor.DeviceProfile?
    ): EnhancedSelectionUtils.EnhancedConfig {
        // The speed preset fixes REGION_GROWING, RGB, a single scale and no smoothing or GPU,
        // whatever algorithm was suggested. Only threadPoolSize follows the device profile.
        return EnhancedSelectionUtils.EnhancedConfig(
            tolerance = 40f, // 较高容差，快速收敛
            colorSpace = ColorSpace.RGB, // RGB 处理最快
            algorithmType = AlgorithmType.REGION_GROWING, // 简单快速
            enableMultiThreading = true,
            threadPoolSize = deviceProfile?.cpuCores ?: 4,
            enableGPUAcceleration = false, // 避免 GPU 开销
            maxIterations = 50000, // 减少迭代
            minRegionSize = 10,
            enableBoundarySmoothing = false, // 关闭平滑
            boundarySmoothingRadius = 1,
            enableMultiScale = false, // 单尺度处理
            scales = floatArrayOf(1.0f), // 原始分辨率
            enableAdaptiveThreshold = false,
            enableEdgeDetection = false,
            smoothingRadius = 0.5f
        )
    }
    
    /**
     * 创建质量优先配置
     */
    private fun createQualityOptimizedConfig(
        algorithmType: EnhancedSelectionUtils.AlgorithmType,
        deviceProfile: PerformanceMonitor.DeviceProfile?
    ): EnhancedSelectionUtils.EnhancedConfig {
        // The quality preset keeps the suggested algorithm and enables every feature, with three
        // scales from half to full size. GPU is on only when the profile reports RenderScript
        // support.
        return EnhancedSelectionUtils.EnhancedConfig(
            tolerance = 25f, // 较低容差，高精度
            colorSpace = ColorSpace.LAB, // LAB 色彩空间质量最好
            algorithmType = algorithmType, // 使用智能选择的算法
            enableMultiThreading = true,
            threadPoolSize = deviceProfile?.cpuCores ?: 4,
            enableGPUAcceleration = deviceProfile?.renderScriptSupport ?: false,
            maxIterations = 150000, // 更多迭代
            minRegionSize = 3, // 允许小区域
            enableBoundarySmoothing = true,
            boundarySmoothingRadius = 3,
            enableMultiScale = true,
            scales = floatArrayOf(0.5f, 0.75f, 1.0f), // 多尺度处理
            enableAdaptiveThreshold = true,
            enableEdgeDetection = true,
            smoothingRadius = 1.5f
        )
    }
    
    /**
     * 创建平衡模式配置
     */
    private fun createBalancedConfig(
        algorithmType: AlgorithmType,
        deviceProfile: DeviceProfile?,
        useCase: UseCase
    ): EnhancedSelectionUtils.EnhancedConfig {
        
        // The base sits between the speed and quality presets: tolerance 35, two scales and 100000
        // iterations. Each use case below copies it and overrides only the fields it names, so
        // every other field keeps these values.
        val baseConfig = EnhancedSelectionUtils.EnhancedConfig(
            tolerance = 35f, // 中等容差
            colorSpace = ColorSpace.LAB, // 平衡质量和速度
            algorithmType = algorithmType,
            enableMultiThreading = true,
            threadPoolSize = deviceProfile?.cpuCores ?: 4,
            enableGPUAcceleration = deviceProfile?.renderScriptSupport ?: false,
            maxIterations = 100000, // 中等迭代
            minRegionSize = 5,
            enableBoundarySmoothing = true,
            boundarySmoothingRadius = 2,
            enableMultiScale = true,
            scales = floatArrayOf(0.75f, 1.0f), // 双尺度处理
            enableAdaptiveThreshold = true,
            enableEdgeDetection = true,
            smoothingRadius = 1f
        )
        
        // 根据使用场景调整
        return when (useCase) {
            UseCase.PHOTO_CUTOUT -> baseConfig.copy(
                tolerance = 30f, // 更精确
                enableBoundarySmoothing = true // 边界平滑
            )
            
            UseCase.PRODUCT_SELECTION -> baseConfig.copy(
                tolerance = 25f, // 高精度
                enableEdgeDetection = true, // 边缘检测
                smoothingRadius = 1.2f
            )
            
            UseCase.ARTISTIC_CREATION -> baseConfig.copy(
                tolerance = 40f, // 允许更多变化
                enableBoundarySmoothing = true,
                boundarySmoothingRadius = 3
            )
            
            // Batch processing is the only use case that lowers cost. The other three keep 100000
            // iterations and differ mainly in tolerance, for example 25 for product selection
            // against 40 for artistic creation.
            UseCase.BATCH_PROCESSING -> baseConfig.copy(
                maxIterations = 75000, // 减少迭代次数
                enableMultiScale = false, // 关闭多尺度
                enableBoundarySmoothing = false // 关闭平滑
            )
        }
    }
    
    /**
     * 创建自定义配置
     */
    private fun createCustomConfig(
        algorithmType: AlgorithmType,
        deviceProfile: DeviceProfile?
    ): EnhancedSelectionUtils.EnhancedConfig {
        // Custom is a fixed RGB, single-scale, GPU-off template that keeps the suggested
        // algorithm; callers can copy it to change fields.
        return EnhancedSelectionUtils.EnhancedConfig(
            tolerance = 35f,
            colorSpace = ColorSpace.RGB,
            algorithmType = algorithmType,
            enableMultiThreading = true,
            threadPoolSize = deviceProfile?.cpuCores ?: 4,
            enableGPUAcceleration = false,
            maxIterations = 100000,
            minRegionSize = 5,
            enableBoundarySmoothing = true,
            boundarySmoothingRadius = 2,
            enableMultiScale = false,
            scales = floatArrayOf(1.0f),
            enableAdaptiveThreshold = true,
            enableEdgeDetection = true,
            smoothingRadius = 1f
        )
    }
    
    /**
     * 根据图像特征自动调整配置
     */
    fun autoAdjustConfig(
        baseConfig: EnhancedSelectionUtils.EnhancedConfig,
        bitmap: Bitmap
    ): EnhancedSelectionUtils.EnhancedConfig {
        
        // The product is computed in Int; for example, 1920x1080 gives 2,073,600.
        val totalPixels = bitmap.width * bitmap.height
        // Float division makes a 1000x400 image give 2.5 rather than the integer 2.
        val aspectRatio = bitmap.width.toFloat() / bitmap.height
        
        // The checks run in order and are strict, so an image of exactly 2,000,000 or 100,000
        // pixels reaches else and stays unchanged.
        val adjustedConfig = when {
            // 大图像：启用多尺度处理
            totalPixels > 2_000_000 -> {
                // For example, 1920x1080 with the balanced base doubles maxIterations from 100000
                // to 200000, which validateConfig still accepts. The quality base doubles to
                // 300000 and will get a warning.
                baseConfig.copy(
                    enableMultiScale = true,
                    scales = floatArrayOf(0.5f, 0.75f, 1.0f),
                    maxIterations = baseConfig.maxIterations * 2
                )
            }
            
            // 小图像：单尺度处理，减少迭代
            totalPixels < 100_000 -> {
                // For example, 300x300 is 90,000 pixels, so a balanced base drops from 100000 to
                // 50000 iterations. Integer division truncates odd counts.
                baseConfig.copy(
                    enableMultiScale = false,
                    scales = floatArrayOf(1.0f),
                    maxIterations = baseConfig.maxIterations / 2
                )
            }
            
            else -> baseConfig
        }
        
        // 宽高比异常：调整处理策略
        return if (aspectRatio > 2f || aspectRatio < 0.5f) {
            // This step runs after the size step and works on its result. A 1000x400 image (ratio
            // 2.5) raises a tolerance of 35 to 42, while a ratio of exactly 2 or 0.5 is left
            // alone.
            adjustedConfig.copy(
                tolerance = adjustedConfig.tolerance * 1.2f,
                enableBoundarySmoothing = true
            )
        } else {
            adjustedConfig
        }
    }
    
    /**
     * 获取配置说明
     */
    fun getConfigDescription(config: EnhancedSelectionUtils.EnhancedConfig): String {
        // Each appendLine ends with a newline, including the last one, so the text ends with a
        // line break.
        return buildString {
            appendLine("🎨 选择算法配置说明")
            appendLine("算法类型: ${config.algorithmType}")
            appendLine("色彩空间: ${config.colorSpace}")
            appendLine("容差: ${config.tolerance}")
            // The thread count is shown only when multithreading is on.
            appendLine("多线程: ${if (config.enableMultiThreading) "启用 (${config.threadPoolSize}线程)" else "禁用"}")
            appendLine("GPU 加速: ${if (config.enableGPUAcceleration) "启用" else "禁用"}")
            appendLine("多尺度处理: ${if (config.enableMultiScale) "启用" else "禁用"}")
            appendLine("边界平滑: ${if (config.enableBoundarySmoothing) "启用 (半径${config.smoothingRadius})" else "禁用"}")
            appendLine("最大迭代: ${config.maxIterations}")
            appendLine("最小区域: ${config.minRegionSize} 像素")
        }
    }
    
    /**
     * 验证配置有效性
     */
    fun validateConfig(config: EnhancedSelectionUtils.EnhancedConfig): List<String> {
        // Problems are collected as advisory messages instead of thrown, and an empty list means
        // no check tripped. All comparisons are strict, so values of exactly 10, 100, 10000,
        // 200000 or 8 pass without a warning.
        val warnings = mutableListOf<String>()
        
        // 检查容差设置
        if (config.tolerance < 10f) warnings.add("⚠️ 容差过低可能导致选择不完整")
        if (config.tolerance > 100f) warnings.add("⚠️ 容差过高可能导致过度选择")
        
        // 检查迭代次数
        if (config.maxIterations < 10000) warnings.add("⚠️ 迭代次数过少可能影响选择质量")
        if (config.maxIterations > 200000) warnings.add("⚠️ 迭代次数过多可能导致处理缓慢")
        
        // 检查线程池大小
        if (config.threadPoolSize > 8) warnings.add("⚠️ 线程数过多可能不会提升性能")
        
        // 检查算法兼容性
        if (config.enableGPUAcceleration && config.algorithmType == AlgorithmType.REGION_GROWING) {
            // This note needs both GPU and REGION_GROWING. The speed preset never enables GPU, so
            // it cannot produce this note.
            warnings.add("ℹ️ 简单区域生长算法使用 GPU 加速效果有限")
        }
        
        return warnings
    }
    
    /**
     * 比较配置性能
     */
    fun compareConfigs(
        config1: EnhancedSelectionUtils.EnhancedConfig,
        config2: EnhancedSelectionUtils.EnhancedConfig,
        name1: String = "配置1",
        name2: String = "配置2"
    ): String {
        // Lists the fields side by side, then gives a verdict from calculateConfigScore.
        return buildString {
            appendLine("📊 配置对比: $name1 vs $name2")
            appendLine("=".repeat(50))
            
            // 算法对比
            appendLine("算法: ${config1.algorithmType} vs ${config2.algorithmType}")
            appendLine("色彩空间: ${config1.colorSpace} vs ${config2.colorSpace}")
            appendLine("容差: ${config1.tolerance} vs ${config2.tolerance}")
            appendLine("多线程: ${config1.threadPoolSize} vs ${config2.threadPoolSize} 线程")
            appendLine("GPU 加速: ${config1.enableGPUAcceleration} vs ${config2.enableGPUAcceleration}")
            appendLine("多尺度: ${config1.enableMultiScale} vs ${config2.enableMultiScale}")
            appendLine("边界平滑: ${config1.enableBoundarySmoothing} vs ${config2.enableBoundarySmoothing}")
            appendLine("最大迭代: ${config1.maxIterations} vs ${config2.maxIterations}")
            
            // 性能预测
            appendLine("\n📈 预期性能对比:")
            val score1 = calculateConfigScore(config1)
            val score2 = calculateConfigScore(config2)
            
            // The score is multiplied by 100 and cut by toInt, so 0.995 prints as 99.
            appendLine("$name1 综合评分: ${(score1 * 100).toInt()}/100")
            appendLine("$name2 综合评分: ${(score2 * 100).toInt()}/100")
            
            // The comparison uses the unrounded floats, so two configs can print the same number
            // yet still get a winner. Two configs that both clamp to 1.0 tie.
            if (score1 > score2) {
                appendLine("🏆 推荐: $name1 (更优配置)")
            } else if (score2 > score1) {
                appendLine("🏆 推荐: $name2 (更优配置)")
            } else {
                appendLine("⚖️ 两配置预期性能相当")
            }
        }
    }
    
    /**
     * 计算配置综合评分
     */
    private fun calculateConfigScore(config: EnhancedSelectionUtils.EnhancedConfig): Float {
        // 基础分
        var score = 0.5f
        
        // 算法权重
        score += when (config.algorithmType) {
            // The weights add up. These when expressions have no else, so a new AlgorithmType or
            // ColorSpace must get a weight here before the code compiles.
            AlgorithmType.GRABCUT_HYBRID -> 0.25f
            AlgorithmType.ADAPTIVE_GROWING -> 0.20f
            AlgorithmType.MULTI_SCALE -> 0.15f
            AlgorithmType.REGION_GROWING -> 0.10f
        }
        
        // 色彩空间权重
        score += when (config.colorSpace) {
            // For example, the balanced base with REGION_GROWING and GPU off scores 0.5 + 0.10 +
            // 0.15 + 0.05 + 0.05 + 0.03 + 0.02 = 0.90.
            ColorSpace.LAB -> 0.15f
            ColorSpace.HSV -> 0.10f
            ColorSpace.RGB -> 0.05f
        }
        
        // 功能权重
        if (config.enableMultiThreading) score += 0.05f
        // GPU adds its 0.05 only when the config enables it. On the quality and balanced presets
        // that follows device RenderScript support, so the same preset can score differently
        // across devices.
        if (config.enableGPUAcceleration) score += 0.05f
        if (config.enableMultiScale) score += 0.05f
        if (config.enableBoundarySmoothing) score += 0.03f
        if (config.enableAdaptiveThreshold) score += 0.02f
        
        // The raw maximum is 0.5 + 0.25 + 0.15 + 0.05 * 3 + 0.03 + 0.02 = 1.10, so the upper clamp
        // can bind. The minimum is 0.65, so the lower bound never does. For example, the speed
        // preset scores 0.5 + 0.10 + 0.05 + 0.05 = 0.70.
        return score.coerceIn(0f, 1f)
    }
}

/*
 * Runs a GrabCut-style segmentation in three dependent steps. The seeds become a trimap, the
 * trimap's labels train a background and a foreground Gaussian mixture model, and the graph cut
 * uses both models plus the trimap to pick the final pixels. Each step needs the previous step's
 * output, so the order cannot change, and only the graph cut receives the progress callback.
 */
package com.torlenor.wardrobe.utils

import android.graphics.Point
import com.torlenor.wardrobe.utils.EnhancedSelectionUtils.AlgorithmType
import com.torlenor.wardrobe.utils.EnhancedSelectionUtils.EnhancedConfig
import com.torlenor.wardrobe.utils.EnhancedSelectionUtils.PreprocessedData
import com.torlenor.wardrobe.utils.EnhancedSelectionUtils.ProgressCallback
import com.torlenor.wardrobe.utils.EnhancedSelectionUtils.SelectionResult
import com.torlenor.wardrobe.utils.EnhancedSelectionUtils.initializeTrimap
import com.torlenor.wardrobe.utils.EnhancedSelectionUtils.learnGMMs
import com.torlenor.wardrobe.utils.EnhancedSelectionUtils.performGraphCut
import kotlinx.coroutines.CoroutineScope

/**
 * 执行GrabCut混合算法
 * 结合GMM模型和图割优化实现复杂场景下的精确选择
 * 
 * @param data 预处理后的图像数据
 * @param seedPoints 种子点列表
 * @param config 增强选择配置
 * @param callback 进度回调接口
 * @return 选择结果
 */
internal suspend fun CoroutineScope.executeGrabCutHybrid(
    data: PreprocessedData,
    seedPoints: List<Point>,
    config: EnhancedConfig,
    callback: ProgressCallback?
): SelectionResult {
    // 初始化trimap（前景/背景/未知标记矩阵）
    val trimap = initializeTrimap(data, seedPoints, config)
    
    // 训练两个高斯混合模型(GMM)
    val (backgroundGMM, foregroundGMM) = learnGMMs(data, trimap, config)
    
    // 使用图割算法得到分割结果
    val resultPoints = performGraphCut(
        data = data,
        bgGMM = backgroundGMM,
        fgGMM = foregroundGMM,
        trimap = trimap,
        config = config,
        callback = callback
    )
    
    // Confidence is a fixed 0.85 whatever the graph cut returns, even an empty set.
    return SelectionResult(
        points = resultPoints,
        confidence = 0.85f,
        algorithm = AlgorithmType.GRABCUT_HYBRID
    )
}

/*
 * Grows a region from all seeds in one processSeeds call, using a pooled per-pixel visited array.
 * It returns the points with a fixed confidence of 0.75, with no chunking or rescaling.
 */
package com.torlenor.wardrobe.utils

import android.graphics.Point
import com.torlenor.wardrobe.utils.EnhancedSelectionUtils.AlgorithmType
import com.torlenor.wardrobe.utils.EnhancedSelectionUtils.EnhancedConfig
import com.torlenor.wardrobe.utils.EnhancedSelectionUtils.PreprocessedData
import com.torlenor.wardrobe.utils.EnhancedSelectionUtils.ProgressCallback
import com.torlenor.wardrobe.utils.EnhancedSelectionUtils.SelectionResult
import com.torlenor.wardrobe.utils.EnhancedSelectionUtils.memoryPool
import com.torlenor.wardrobe.utils.EnhancedSelectionUtils.processSeeds
import kotlinx.coroutines.CoroutineScope

/**
 * 执行区域生长算法
 *
 * @param data 预处理后的图像数据
 * @param seedPoints 种子点列表
 * @param config 增强选择配置
 * @param callback 进度回调接口
 * @return 选择结果
 */
internal suspend fun CoroutineScope.executeRegionGrowing(
    data: PreprocessedData,
    seedPoints: List<Point>,
    config: EnhancedConfig,
    callback: ProgressCallback?
): SelectionResult {
    // One flag per pixel, borrowed from the pool; it must go back once processSeeds is done with
    // it.
    val visited = memoryPool.getBooleanArray(data.width * data.height)
    // A set, so a pixel returned more than once appears only once.
    val resultPoints = mutableSetOf<Point>()
    
    // 添加processSeeds返回的结果
    resultPoints.addAll(processSeeds(
        seedPoints = seedPoints,
        data = data,
        visited = visited,
        config = config,
        callback = callback
    ))
    
    // Recycled only after processSeeds has returned, since that call receives the array.
    memoryPool.recycleBooleanArray(visited)
    
    return SelectionResult(
        points = resultPoints,
        confidence = 0.75f,
        algorithm = AlgorithmType.REGION_GROWING
    )
}

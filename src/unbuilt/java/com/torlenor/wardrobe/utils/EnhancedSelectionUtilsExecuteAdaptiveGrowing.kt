/*
 * Grows a selection from seed points using one pooled visited array. The seeds are either split
 * into chunks that run as async tasks in this scope, or passed to processSeeds in a single call.
 * Every path shares that visited array and merges the returned points into one set. The array then
 * goes back to the pool, and the set is wrapped with a fixed confidence of 0.8.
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
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * 自适应区域生长算法：根据配置将种子点分块并行处理，
 * 或在单线程中处理所有种子点
 * 
 * @param data 预处理后的图像数据，包含颜色、边缘等信息
 * @param config 增强选择配置，包含算法参数
 * @param seedPoints 种子点列表，用于开始区域生长
 * @param callback 进度回调接口，可报告处理进度
 * @return 选择结果，包含选中的像素点
 */
internal suspend fun CoroutineScope.executeAdaptiveGrowing(
    data: PreprocessedData,
    config: EnhancedConfig,
    seedPoints: List<Point>,
    callback: ProgressCallback?
): SelectionResult {
    // 合并结果集合
    val resultPoints = mutableSetOf<Point>()
    // One flag per pixel, given to every processSeeds call, including each chunk's, so all calls
    // share the same marks. It is recycled only after every call has returned.
    val visited = memoryPool.getBooleanArray(data.width * data.height)
    
    // 根据种子点数量和线程池大小决定是否使用多线程处理
    if (config.enableMultiThreading && seedPoints.size > config.threadPoolSize) {
        // 将种子点均分给多个线程处理
        val jobs = seedPoints.chunked(seedPoints.size / config.threadPoolSize)
            .map { chunk ->
                // 为每个种子点块创建异步处理任务
                async {
                    // Chunk size is size / threadPoolSize, rounded down, and at least 1 because
                    // size exceeds the pool size. For example, 10 seeds with a pool of 4 give a
                    // size of 2 and so 5 chunks, meaning the job count can exceed threadPoolSize.
                    processSeeds(chunk, data, visited, config, callback)
                }
            }
        
        // 等待所有任务完成并合并结果
        jobs.awaitAll().forEach { resultPoints.addAll(it) }
    } else {
        // 单线程处理所有种子点
        val points = processSeeds(seedPoints, data, visited, config, callback)
        resultPoints.addAll(points)
    }
    
    // 回收临时资源
    memoryPool.recycleBooleanArray(visited)
    
    // 返回处理结果
    return SelectionResult(
        points = resultPoints,
        confidence = 0.8f,
        algorithm = AlgorithmType.ADAPTIVE_GROWING
    )
}

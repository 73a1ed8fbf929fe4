/*
 * Runs the selection at several scales in ascending order. Every factor other than exactly 1.0
 * downsamples the data, scales the seeds, grows a region at that size and maps the result back to
 * the full width and height. The 1.0 pass instead refines at full resolution from the points
 * gathered so far and adds its output to them. The returned set is whatever the last pass left,
 * with a fixed confidence of 0.88.
 */
package com.torlenor.wardrobe.utils

import android.graphics.Point
import com.torlenor.wardrobe.utils.EnhancedSelectionUtils.AlgorithmType
import com.torlenor.wardrobe.utils.EnhancedSelectionUtils.EnhancedConfig
import com.torlenor.wardrobe.utils.EnhancedSelectionUtils.PreprocessedData
import com.torlenor.wardrobe.utils.EnhancedSelectionUtils.ProgressCallback
import com.torlenor.wardrobe.utils.EnhancedSelectionUtils.SelectionResult
import com.torlenor.wardrobe.utils.EnhancedSelectionUtils.downsampleData
import com.torlenor.wardrobe.utils.EnhancedSelectionUtils.memoryPool
import com.torlenor.wardrobe.utils.EnhancedSelectionUtils.processSeeds
import com.torlenor.wardrobe.utils.EnhancedSelectionUtils.refineAtOriginalScale
import com.torlenor.wardrobe.utils.EnhancedSelectionUtils.upsampleResult
import kotlinx.coroutines.CoroutineScope

/**
 * 执行多尺度处理算法，依次在各缩放因子下处理图像
 *
 * @param config 处理配置，包含各种参数和选项
 * @param callback 进度回调接口，用于报告处理进度
 * @param data 预处理后的图像数据，包含颜色、边缘等信息
 * @param seedPoints 初始种子点列表
 * @return 选择结果，包含最终的选择点集和算法类型
 */
internal suspend fun CoroutineScope.executeMultiScale(
    config: EnhancedConfig,
    callback: ProgressCallback?,
    data: PreprocessedData,
    seedPoints: List<Point>
): SelectionResult {
    // 获取缩放因子并按升序排序（从小到大）
    val scales = config.scaleFactors.sorted()
    // Starts empty, so no scale factors give an empty result, and a 1.0 factor that sorts first
    // refines from nothing. Non-1.0 passes overwrite rather than add, so only the pass just before
    // 1.0 feeds the refinement, and a factor above 1.0 runs after it and replaces its output.
    // Seeds are scaled by truncation, e.g. (101, 57) at 0.5 becomes (50, 28).
    var currentPoints = emptySet<Point>()
    
    // Scales run smallest first; each pass replaces currentPoints, and the 1.0 pass adds its
    // refinement to the result before it. Progress spans 0.3 to 0.7, e.g. three scales report
    // 0.3, 0.433, 0.567.
    scales.forEachIndexed { index, scaleFactor: Float ->
        // 更新进度回调
        callback?.onProgress(
            0.3f + 0.4f * index / scales.size,
            "多尺度处理: ${(scaleFactor * 100).toInt()}%"
        )
        
        // 当缩放因子为1.0时，在原始尺度下进行精细化
        if (scaleFactor == 1.0f) {
            // 最终尺度精细化
            currentPoints = currentPoints + refineAtOriginalScale(
                data,
                seedPoints,
                currentPoints,
                config,
                callback
            )
        } else {
            // 下采样图像
            val downsampledData = downsampleData(data, scaleFactor)
            // 调整种子点坐标以匹配下采样后的图像
            val scaledSeedPoints = seedPoints.map { point ->
                Point(
                    (point.x * scaleFactor).toInt(),
                    (point.y * scaleFactor).toInt()
                )
            }
            
            // 在当前尺度处理种子点
            val result = processSeeds(
                scaledSeedPoints,
                downsampledData,
                memoryPool.getBooleanArray(downsampledData.width * downsampledData.height),
                config,
                callback
            )
            
            // 将结果上采样到原始尺寸
            currentPoints = upsampleResult(
                result,
                scaleFactor,
                data.width,
                data.height
            )
        }
    }
    
    // 返回最终的选择结果
    return SelectionResult(
        points = currentPoints,
        confidence = 0.88f,
        algorithm = AlgorithmType.MULTI_SCALE
    )
}

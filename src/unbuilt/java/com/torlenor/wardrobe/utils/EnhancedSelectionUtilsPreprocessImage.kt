/*
 * Turns a bitmap into PreprocessedData. Its pixels are copied into a pooled int array and
 * converted to the configured colour space. Edges are detected only when configured, while
 * gradient magnitude is always computed from the converted channels. Both edges and gradient take
 * the converted channels, so the conversion must run first.
 */
package com.torlenor.wardrobe.utils

import android.graphics.Bitmap
import com.torlenor.wardrobe.utils.EnhancedSelectionUtils.EnhancedConfig
import com.torlenor.wardrobe.utils.EnhancedSelectionUtils.PreprocessedData
import com.torlenor.wardrobe.utils.EnhancedSelectionUtils.computeGradientMagnitude
import com.torlenor.wardrobe.utils.EnhancedSelectionUtils.convertToHSV
import com.torlenor.wardrobe.utils.EnhancedSelectionUtils.convertToLAB
import com.torlenor.wardrobe.utils.EnhancedSelectionUtils.convertToRGB
import com.torlenor.wardrobe.utils.EnhancedSelectionUtils.detectEdges
import com.torlenor.wardrobe.utils.EnhancedSelectionUtils.memoryPool
import kotlinx.coroutines.CoroutineScope

/**
 * 对位图进行预处理，包括颜色空间转换、边缘检测和梯度计算
 *
 * @param bitmap 输入位图
 * @param config 增强选择配置
 * @return 预处理后的数据
 */
internal suspend fun CoroutineScope.preprocessImage(
    bitmap: Bitmap,
    config: EnhancedConfig
): PreprocessedData {
    val width = bitmap.width
    val height = bitmap.height
    
    // getPixels fills the array row by row with stride width, one packed colour int per pixel, so
    // index = y * width + x.
    val pixelArray = memoryPool.getIntArray(width * height).also { arr ->
        bitmap.getPixels(arr, 0, width, 0, 0, width, height)
    }
    
    // LAB and HSV have their own converters; every other colour space falls through to the RGB
    // conversion.
    val colorChannels = when (config.colorSpace) {
        EnhancedSelectionUtils.ColorSpace.LAB -> convertToLAB(pixelArray, width, height)
        EnhancedSelectionUtils.ColorSpace.HSV -> convertToHSV(pixelArray, width, height)
        else -> convertToRGB(pixelArray, width, height)
    }
    
    // Left null when edge preservation is off, so readers of edges must handle null.
    val edges = if (config.edgePreservation) {
        detectEdges(colorChannels, width, height)
    } else {
        null
    }
    
    val gradientMagnitude = computeGradientMagnitude(
        colorChannels, width, height
    )
    
    // The pooled pixel array is handed to the result rather than recycled here, so it stays in use
    // as long as the data does.
    return PreprocessedData(
        pixelArray = pixelArray,
        colorChannels = colorChannels,
        edges = edges,
        gradientMagnitude = gradientMagnitude,
        width = width,
        height = height
    )
}

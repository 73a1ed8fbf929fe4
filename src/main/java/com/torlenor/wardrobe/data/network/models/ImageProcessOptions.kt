package com.torlenor.wardrobe.data.network.models

/**
 * 图像处理选项
 */
data class ImageProcessOptions(
    val quality: Int = 90,
    val format: String = "png",
    val transparent: Boolean = true,
    val cropToFit: Boolean = false
)

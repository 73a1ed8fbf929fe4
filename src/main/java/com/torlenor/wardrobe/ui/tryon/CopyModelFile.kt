package com.torlenor.wardrobe.ui.tryon

import java.io.File

/** 将模特资源图片复制到输出文件。 */
internal suspend fun TryOnActivity.copyModelFile(
    imageName: String,
    outputFile: File
): File = copyModelAsset(imageName, outputFile)

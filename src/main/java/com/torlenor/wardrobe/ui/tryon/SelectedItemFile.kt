/*
 * Passes a source File to compressImage and returns its nullable result.
 */
package com.torlenor.wardrobe.ui.tryon

import java.io.File

/**
 * 压缩并复制衣柜单品图片。
 */
private suspend fun TryOnActivity.selectedItemFile(source: File, outputFile: File): File? {
    return compressImage(source, outputFile)
}

/*
 * Hands a picked image Uri to compressImage and returns its nullable File result unchanged.
 */
package com.torlenor.wardrobe.ui.tryon

import android.net.Uri
import java.io.File

/**
 * 压缩并复制用户选择的试衣图片。
 */
private suspend fun TryOnActivity.pickedImageFile(uri: Uri, outputFile: File): File? {
    return compressImage(uri, outputFile)
}

/*
 * Saves an already resized bitmap into app image storage and returns the stored file name, or null
 * when none is produced.
 */
package com.torlenor.wardrobe.ui.pin

import android.graphics.Bitmap

import com.torlenor.wardrobe.utils.ImageStorageUtils

/** loadImageFromUri 保存步骤，返回保存后的文件名。 */
internal suspend fun loadImageFromUriSavedFileName(activity: PinEditorActivity, resizedBitmap: Bitmap): String? {
    return ImageStorageUtils.saveImageToDocumentsDirectory(activity, resizedBitmap)
}

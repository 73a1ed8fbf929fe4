/*
 * Forwards the multi-pick bitmaps that survived processing, or reports an error when none
 * survived, so an empty list never reaches processSelectedImages.
 */
package com.torlenor.wardrobe.utils

import android.graphics.Bitmap
import com.torlenor.wardrobe.R

internal fun processValidBitmaps(helper: ImagePickerHelper, validBitmaps: List<Bitmap>) {
    if (validBitmaps.isNotEmpty()) {
        helper.processSelectedImages(validBitmaps)
    } else {
        Logger.w("ImagePickerHelper", "⚠️ 多选处理后没有可用图片")
        helper.notifyError(R.string.review_all_images_processing_failed)
    }
}

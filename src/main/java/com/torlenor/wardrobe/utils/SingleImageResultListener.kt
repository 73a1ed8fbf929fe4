/*
 * Adapts the picture library's single-pick result callback to ImagePickerHelper. The first picked
 * media is resolved to a Uri, converted to a bitmap asynchronously, and passed on as a one-element
 * list. A missing Uri or a failed conversion becomes a user-facing error string, while an empty
 * result or a cancel goes to the selection listener.
 */
package com.torlenor.wardrobe.utils

import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.torlenor.wardrobe.R

internal class SingleImageResultListener(
    private val helper: ImagePickerHelper
) : OnResultCallbackListener<LocalMedia> {
    override fun onResult(result: ArrayList<LocalMedia>?) {
        // A null or empty list skips this block and lands in the elvis branch, which reports a
        // cancel. Extra items beyond index 0 are ignored.
        result?.takeIf { it.isNotEmpty() }?.let { mediaList ->
            val media = mediaList[0]
            val uri = ImagePickerHelper.resolveLocalMediaUri(media)
            if (uri != null) {
                helper.processImageUriAsync(uri) { bitmap ->
                    if (bitmap != null) {
                        helper.processSelectedImages(listOf(bitmap))
                    } else {
                        Logger.w("ImagePickerHelper", "⚠️ 单选图片Bitmap转换失败")
                        helper.notifyError(R.string.item_flow_image_processing_failed)
                    }
                }
            } else {
                Logger.w("ImagePickerHelper", "⚠️ 单选图片缺少有效路径")
                helper.notifyError(R.string.review_image_unavailable)
            }
        } ?: helper.imageSelectedListener?.onImageSelectionCanceled()
    }

    override fun onCancel() {
        helper.imageSelectedListener?.onImageSelectionCanceled()
    }
}

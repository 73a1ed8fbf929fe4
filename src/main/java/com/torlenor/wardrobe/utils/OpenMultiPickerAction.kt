/*
 * Opens a PictureSelector gallery for images only and reports the chosen paths to the callback.
 * Cancel, an empty result and a successful pick all go through dispatchCallbackWhenResumed, so the
 * callback is delayed rather than run straight from the selector.
 */
package com.torlenor.wardrobe.utils

import androidx.fragment.app.Fragment
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener

/** 打开 PictureSelector 多选图片，并回调所选图片的路径列表 */
private class OpenMultiPickerAction(
    private val fragment: Fragment,
    private val maxCount: Int,
    private val callback: (List<String>) -> Unit
) : () -> Unit {
    override fun invoke() {
        try {
            PictureSelector.create(fragment)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setMaxSelectNum(maxCount)
                .setMinSelectNum(1)
                .isDisplayCamera(false)
                .isPreviewImage(true)
                .isGif(false)
                .setPermissionsInterceptListener(ImagePickerHelper.createPictureSelectorPermissionListener())
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: ArrayList<LocalMedia>?) {
                        // A null or empty result is treated like a cancel: the callback gets an
                        // empty list.
                        if (result.isNullOrEmpty()) {
                            ImagePickerHelper.dispatchCallbackWhenResumed(fragment) { callback(emptyList()) }
                            return
                        }
                        // mapNotNull drops items whose path cannot be resolved, so three picks
                        // with one unresolved give a two-element list.
                        val uriStrings = result.mapNotNull { ImagePickerHelper.resolveLocalMediaPath(it) }
                        ImagePickerHelper.dispatchCallbackWhenResumed(fragment) { callback(uriStrings) }
                    }

                    override fun onCancel() {
                        ImagePickerHelper.dispatchCallbackWhenResumed(fragment) { callback(emptyList()) }
                    }
                })
        } catch (e: Exception) {
            Logger.e("ImagePickerHelper", "❌ PictureSelector 多选失败", e)
            // A failure while building or opening the selector reports an empty list directly,
            // before invoke returns.
            callback(emptyList())
        }
    }
}

/*
 * Opens an image-only gallery through PictureSelector from a Fragment and reports the outcome
 * through one callback taking a Uri or null. invoke configures single selection with no camera
 * entry and no GIFs and attaches the shared permission listener. Result and cancel outcomes are
 * handed to ImagePickerHelper.dispatchCallbackWhenResumed with the fragment rather than calling
 * the callback at once, while a failure to launch calls it immediately.
 */
package com.torlenor.wardrobe.utils

import android.net.Uri
import androidx.fragment.app.Fragment
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener

/**
 * ## 功能说明
 * 承载 Fragment 单图选择的 PictureSelector 配置和结果解析。
 *
 * ## 参数
 * @property fragment 发起选择的 Fragment，用于创建 PictureSelector 和分发回调。
 * @property callback 用户选图或取消后的单一回调，参数是所选 Uri 或 null；选择结果在 Fragment 的 RESUMED 状态分发，启动失败时直接回调 null。
 *
 * ## 返回值
 * 通过 [invoke] 无返回值。
 *
 * ## 关键依赖方法/接口
 * PictureSelector, GlideEngine.createGlideEngine, ImagePickerHelper.createPictureSelectorPermissionListener。
 *
 * ## 方法调用顺序
 * - 由 `launchSingleImagePickerNew` 调用本动作。
 */
internal class SingleFragmentPickerAction(
    private val fragment: Fragment,
    private val callback: (Uri?) -> Unit
) : () -> Unit {
    override fun invoke() {
        try {
            PictureSelector.create(fragment)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(com.torlenor.wardrobe.utils.GlideEngine.createGlideEngine())
                .setSelectionMode(SelectModeConfig.SINGLE)
                .isDirectReturnSingle(true)
                .isDisplayCamera(false)
                .isPreviewImage(true)
                .isGif(false)
                .setPermissionsInterceptListener(ImagePickerHelper.createPictureSelectorPermissionListener())
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: ArrayList<LocalMedia>?) {
                        if (!result.isNullOrEmpty()) {
                            // The first entry is the only one read, since single selection is set.
                            val uri = ImagePickerHelper.resolveLocalMediaUri(result[0])
                            // A missing Uri is only logged; null is still delivered, so the caller
                            // cannot tell it apart from a cancel.
                            if (uri == null) {
                                Logger.w("ImagePickerHelper", "⚠️ 单选图片缺少有效路径")
                            }
                            // The Uri is resolved now and captured by the lambda, so the deferred
                            // callback does not touch the result list again.
                            ImagePickerHelper.dispatchCallbackWhenResumed(fragment) { callback(uri) }
                        } else {
                            // A null or empty result list is reported exactly like a cancel.
                            ImagePickerHelper.dispatchCallbackWhenResumed(fragment) { callback(null) }
                        }
                    }

                    override fun onCancel() {
                        ImagePickerHelper.dispatchCallbackWhenResumed(fragment) { callback(null) }
                    }
                })
        } catch (e: Exception) {
            Logger.e("ImagePickerHelper", "❌ PictureSelector 单选失败", e)
            // This path skips dispatchCallbackWhenResumed, so the callback runs immediately on the
            // thread that called invoke.
            callback(null)
        }
    }
}

/*
 * Opens an image-only gallery through PictureSelector from an Activity and reports the outcome
 * through one callback taking a Uri or null. invoke configures single selection with no camera
 * entry and no GIFs, attaches the shared permission listener, then registers a result listener; a
 * pick, an empty result, a cancel and a launch exception each end in a callback call.
 */
package com.torlenor.wardrobe.utils

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener

/**
 * ## 功能说明
 * 承载 Activity 单图选择的 PictureSelector 配置和结果解析。
 *
 * ## 参数
 * @property activity 发起选择的 Activity，用于创建 PictureSelector。
 * @property callback 用户选图或取消后的单一回调，参数是所选 Uri 或 null。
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
internal class SingleActivityPickerAction(
    private val activity: FragmentActivity,
    private val callback: (Uri?) -> Unit
) : () -> Unit {
    override fun invoke() {
        try {
            // Any exception while building or launching the selector is caught below and reported
            // as null, so the caller sees the same value as a cancel.
            PictureSelector.create(activity)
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
                            // Only the first entry is read because single selection is set;
                            // whatever resolveLocalMediaUri returns, null included, is passed on
                            // unchanged.
                            callback(ImagePickerHelper.resolveLocalMediaUri(result[0]))
                        } else {
                            // A null or empty result list is reported exactly like a cancel.
                            callback(null)
                        }
                    }

                    override fun onCancel() {
                        callback(null)
                    }
                })
        } catch (e: Exception) {
            Logger.e("ImagePickerHelper", "❌ PictureSelector 单选失败", e)
            // Here the callback runs directly, with no wait on any lifecycle state.
            callback(null)
        }
    }
}

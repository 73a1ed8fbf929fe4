package com.torlenor.wardrobe.utils

import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.torlenor.wardrobe.R

/**
 * ## 功能说明
 * 处理 PictureSelector 多图选择完成或取消，并把有效 Uri 交给多图处理流程。
 *
 * ## 参数
 * @property helper [ImagePickerHelper] 发起多图选择的调用拥有者。
 *
 * ## 返回值
 * 通过 [onResult] 和 [onCancel] 分别返回无直接值；成功时异步处理所有有效 Uri，空结果时只触发取消回调。
 *
 * ## 关键依赖方法/接口
 * [ImagePickerHelper.resolveLocalMediaUri]、[processMultipleImageUrisAsync]、[ImagePickerHelper.notifyError]。
 *
 * ## 方法调用顺序
 * - 用户从相册返回：PictureSelector 调用 [onResult]。
 * - 用户取消选择：PictureSelector 调用 [onCancel]。
 * - 所有有效 Uri 会交给 [processMultipleImageUrisAsync] 继续处理。
 */
class MultipleImageResultListener(
    private val helper: com.torlenor.wardrobe.utils.ImagePickerHelper
) : OnResultCallbackListener<LocalMedia> {

    override fun onResult(result: ArrayList<LocalMedia>?) {
        // A null or empty result is reported as a cancellation, not as an error.
        if (result.isNullOrEmpty()) {
            helper.imageSelectedListener?.onImageSelectionCanceled()
            return
        }

        // Entries whose Uri cannot be resolved are dropped silently; for example, 3 picks with one
        // bad path give 2 Uris.
        val uris = result.mapNotNull { localMedia ->
            ImagePickerHelper.resolveLocalMediaUri(localMedia)
        }

        // An error is raised only when every entry failed to resolve; partial failures still go on
        // to processing.
        if (uris.isNotEmpty()) {
            helper.processMultipleImageUrisAsync(uris)
        } else {
            Logger.w("ImagePickerHelper", "⚠️ 无法获取有效的图片路径")
            helper.notifyError(R.string.review_image_unavailable)
        }
    }

    override fun onCancel() {
        helper.imageSelectedListener?.onImageSelectionCanceled()
    }
}

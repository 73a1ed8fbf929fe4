package com.torlenor.wardrobe.utils

import android.graphics.Bitmap
import com.torlenor.wardrobe.R

/**
 * ## 功能说明
 * 处理单图选择得到的位图。
 *
 * ## 参数
 * @property helper [ImagePickerHelper] 发起单图选择的调用拥有者。
 *
 * ## 返回值
 * 通过 [invoke] 无返回值；有位图时进入图片处理，无位图时通知图片处理失败。
 *
 * ## 关键依赖方法/接口
 * [ImagePickerHelper.processSelectedImages]、[ImagePickerHelper.notifyError]。
 *
 * ## 方法调用顺序
 * - 由 `pickSingleImage` 在得到位图结果后调用。
 * - 位图非空：直接交给 [ImagePickerHelper.processSelectedImages] 继续处理。
 * - 位图为空：通知图片处理失败。
 */
internal class SingleBitmapCallback(
    private val helper: com.torlenor.wardrobe.utils.ImagePickerHelper
) : (Bitmap?) -> Unit {
    /**
     * A null bitmap is reported as a processing failure, not as a cancel, so no cancellation
     * listener is called here.
     */
    override fun invoke(bitmap: Bitmap?) {
        if (bitmap != null) {
            // The single bitmap is wrapped in a one-element list so it shares the multi-image
            // processing path.
            helper.processSelectedImages(listOf(bitmap))
        } else {
            helper.notifyError(R.string.item_flow_image_processing_failed)
        }
    }
}

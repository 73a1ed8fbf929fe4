package com.torlenor.wardrobe.utils

import android.net.Uri

/**
 * ## 功能说明
 * 忽略传入的列表，向调用方返回空结果。
 *
 * ## 参数
 * @property callback 原始调用方回调，最终会接收空 Uri。
 *
 * ## 返回值
 * 通过 [invoke] 无返回值。
 *
 * ## 关键依赖方法/接口
 * 调用方传入的 `callback`。
 *
 * ## 方法调用顺序
 * - 由 `launchSingleImagePickerNew` 使用。
 */
internal class SingleImageRejectedCallback(
    private val callback: (Uri?) -> Unit
) : (List<String>) -> Unit {
    override fun invoke(list: List<String>) {
        // The list is discarded and null is returned, so the caller handles this like a cancel.
        callback(null)
    }
}

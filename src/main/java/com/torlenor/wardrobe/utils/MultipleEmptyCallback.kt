package com.torlenor.wardrobe.utils

/**
 * ## 功能说明
 * 忽略传入的列表，向调用方返回空列表。
 *
 * ## 参数
 * @property callback 原始调用方回调，最终会接收空列表。
 *
 * ## 返回值
 * 通过 [invoke] 无返回值。
 *
 * ## 关键依赖方法/接口
 * 调用方传入的 `callback`。
 *
 * ## 方法调用顺序
 * - 由 `launchMultipleImagePickerNew` 使用。
 */
internal class MultipleEmptyCallback(
    private val callback: (List<String>) -> Unit
) : (List<String>) -> Unit {
    override fun invoke(list: List<String>) {
        // The incoming list is never read, so the caller always gets an empty list, whatever was
        // passed in.
        callback(emptyList())
    }
}

package com.torlenor.wardrobe.ui.optionsmanagement.batch

/**
 * 批量写入返回结果。
 * - successNames: 写入成功的项
 * - skippedNames: 被跳过的项（不计入 failed）
 * - failedItems: 失败项，携带错误信息
 */
data class BatchOptionSaveResult(
    val successNames: List<String>,
    val skippedNames: List<String>,
    val failedItems: List<BatchOptionSaveFailure>
)

/*
 * Tells the UI that processing has started, then runs the RemoveBg flow on the bitmap. The last
 * bitmap it emits goes into the caller's shared reference.
 */
package com.torlenor.wardrobe.utils

import android.content.Context
import android.graphics.Bitmap
import dev.eren.removebg.RemoveBg
import kotlin.jvm.internal.Ref

/**
 * 使用 RemoveBg 去除背景（带进度回调）
 */
internal suspend fun removeBackgroundWithProgress(
    removeBg: RemoveBg,
    bitmap: Bitmap,
    progressCallback: ((String) -> Unit)?,
    context: Context,
    removeBgResult: Ref.ObjectRef<Bitmap?>
): Boolean {
    // 通知 UI 开始处理图片
    notifyRemoveBgProcessingAsync(progressCallback, context)

    // 使用 collect 收集结果
    val flow = removeBg.clearBackground(bitmap)
    // Each emission overwrites removeBgResult, so after collect it holds the final bitmap. If
    // nothing is emitted, it keeps its earlier value.
    val collector = RemoveBgResultCollector(removeBgResult)

    // 收集结果，保留最后一个
    flow.collect(collector)

    return true
}

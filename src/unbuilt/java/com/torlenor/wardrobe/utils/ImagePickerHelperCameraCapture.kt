package com.torlenor.wardrobe.utils

import android.net.Uri
import com.torlenor.wardrobe.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * ## 功能说明
 * 处理拍照结束，读取刚拍摄的图片并进入图片处理流程。
 *
 * ## 参数
 * @receiver [ImagePickerHelper] 拍照启动器所在的主类实例。
 * @param outputUri 拍照输出的 Uri，用于加载位图。
 * @param photoFile 本次拍照对应的文件，流程结束后随拍照状态一起清理。
 *
 * ## 返回值
 * 以挂起协程完成终态；成功后进入图片处理，失败后走错误回调；无论结果如何都会清理拍照状态。
 *
 * ## 关键依赖方法/接口
 * [loadAndCompressBitmapFromUri], [processSelectedImages], [notifyError],
 * [clearCurrentPhotoState]。
 *
 * ## 方法调用顺序
 * - 由 `cameraLauncher` 的结果回调调用，先从 Uri 解码压缩位图，再交给图片处理流程。
 */
internal suspend fun ImagePickerHelper.processCameraCapture(outputUri: Uri, photoFile: File) {
    // The finally block runs even if loading throws or the coroutine is cancelled, so photo state
    // is always cleared; the exception itself still propagates.
    try {
        // 在 IO 线程从 Uri 加载并压缩图片
        val bitmap = withContext(Dispatchers.IO) {
            // Decoding is kept off the main thread; a null result means the file could not be
            // read.
            loadAndCompressBitmapFromUri(outputUri)
        }

        // A null bitmap becomes a user-visible error rather than an empty image list.
        if (bitmap != null) {
            // 处理加载到的图片
            processSelectedImages(listOf(bitmap))
        } else {
            Logger.w("ImagePickerHelper", "⚠️ 无法从文件加载照片")
            notifyError(R.string.review_camera_image_unavailable)
        }
    } finally {
        // 清理拍照状态
        clearCurrentPhotoState(outputUri, photoFile, true)
    }
}

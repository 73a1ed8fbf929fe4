/*
 * Downloads a try-on result image into a ".part" file beside the target, checks it, and only then
 * moves it to the target path, returning the outcome as a Result. download drives the flow: it may
 * upgrade the URL to https, streams the body through copyResponseBody under a byte cap, checks the
 * leading bytes with hasSupportedImageHeader, reads the image size without decoding pixels, and
 * enforces the pixel cap. On any failure the part file is deleted and the error is logged with the
 * URL's host only.
 */
package com.torlenor.wardrobe.data.repository.tryon

import android.graphics.BitmapFactory
import com.torlenor.wardrobe.utils.Logger
import java.io.File
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody

/**
 * AI 试衣结果本地化下载器，所有结果文件使用相同的大小、格式与像素限制。
 */
class TryOnResultDownloader(
    private val client: OkHttpClient,
    private val maxResponseBytes: Long = DEFAULT_MAX_RESPONSE_BYTES,
    private val maxPixelCount: Long = DEFAULT_MAX_PIXEL_COUNT
) {
    init {
        require(maxResponseBytes > 0) { "下载大小上限必须大于 0" }
        require(maxPixelCount > 0) { "图片像素上限必须大于 0" }
    }

    fun download(url: String, targetFile: File): Result<File> {
        // Writing to a separate part file means the target is only touched after every check has
        // passed.
        val partFile = File(targetFile.absolutePath + PART_FILE_SUFFIX)
        return runCatching {
            targetFile.parentFile?.let { directory ->
                check(directory.exists() || directory.mkdirs()) { "无法创建试衣结果目录" }
            }
            // Removes leftovers from an earlier interrupted download before new bytes are written.
            partFile.delete()
            val request = Request.Builder()
                .url(normalizeResultUrl(url))
                .get()
                .build()
            client.newCall(request).execute().use { response ->
                check(response.isSuccessful) { "HTTP ${response.code}" }
                val body = response.body ?: error("响应内容为空")
                copyResponseBody(body, partFile)
            }
            check(partFile.length() > 0L) { "下载文件为空" }
            check(hasSupportedImageHeader(partFile)) { "下载内容不是支持的图片格式" }
            // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight, without
            // allocating a bitmap, so content that is not an image leaves them non-positive and
            // fails the next check.
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(partFile.absolutePath, options)
            check(options.outWidth > 0 && options.outHeight > 0) { "下载内容不是有效图片" }
            // Converting to Long before multiplying avoids Int overflow; for example, 6000 × 5000
            // = 30,000,000, which exceeds the default 25,000,000 and is rejected.
            check(options.outWidth.toLong() * options.outHeight <= maxPixelCount) { "下载图片像素超过限制" }
            // renameTo can return false, so the fallback copies over the target and then removes
            // the part file.
            if (!partFile.renameTo(targetFile)) {
                partFile.copyTo(targetFile, overwrite = true)
                partFile.delete()
            }
            targetFile
        }.onFailure { error ->
            partFile.delete()
            // A URL that cannot be parsed is logged with host "invalid".
            val host = url.toHttpUrlOrNull()?.host ?: "invalid"
            Logger.e(TAG, "AI 试衣结果下载失败: host=$host", error)
        }
    }

    private fun copyResponseBody(body: ResponseBody, target: File) {
        val declaredSize = body.contentLength()
        // A negative contentLength means the size is unknown, so only the running count below can
        // enforce the cap.
        check(declaredSize < 0 || declaredSize <= maxResponseBytes) { "下载文件超过大小限制" }
        var copiedBytes = 0L
        target.outputStream().use { output ->
            body.byteStream().use { input ->
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                while (true) {
                    val count = input.read(buffer)
                    if (count < 0) break
                    if (count == 0) continue
                    copiedBytes += count
                    // The check runs on every chunk, so a body whose size is undeclared or
                    // understated stops as soon as it passes the cap, and the chunk that crosses
                    // it is never written.
                    check(copiedBytes <= maxResponseBytes) { "下载文件超过大小限制" }
                    output.write(buffer, 0, count)
                }
            }
        }
    }

    private fun normalizeResultUrl(url: String): String {
        val parsed = url.toHttpUrlOrNull() ?: return url
        // Only http URLs whose host has this suffix are switched to https; every other URL,
        // including one that cannot be parsed, is returned unchanged.
        return if (parsed.scheme == "http" && parsed.host.endsWith(".aliyuncs.com")) {
            parsed.newBuilder().scheme("https").build().toString()
        } else {
            url
        }
    }

    private fun hasSupportedImageHeader(file: File): Boolean {
        val header = ByteArray(12)
        val readCount = file.inputStream().use { it.read(header) }
        // Fewer than 3 bytes cannot match any of the signatures; the PNG and WebP checks also
        // guard their own required lengths through readCount.
        if (readCount < 3) return false
        val isJpeg = header[0] == 0xFF.toByte() &&
            header[1] == 0xD8.toByte() &&
            header[2] == 0xFF.toByte()
        val isPng = readCount >= PNG_HEADER.size &&
            header.copyOfRange(0, PNG_HEADER.size).contentEquals(PNG_HEADER)
        // For WebP, bytes 0–3 are compared with RIFF_HEADER and bytes 8–11 with WEBP_HEADER, while
        // bytes 4–7 are not checked.
        val isWebp = readCount >= 12 &&
            header.copyOfRange(0, RIFF_HEADER.size).contentEquals(RIFF_HEADER) &&
            header.copyOfRange(8, 12).contentEquals(WEBP_HEADER)
        return isJpeg || isPng || isWebp
    }

    companion object {
        private const val TAG = "TryOnResultDownloader"
        private const val PART_FILE_SUFFIX = ".part"
        private const val DEFAULT_MAX_RESPONSE_BYTES = 20L * 1024L * 1024L
        private const val DEFAULT_MAX_PIXEL_COUNT = 25_000_000L
        private val PNG_HEADER = byteArrayOf(
            0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A
        )
        private val RIFF_HEADER = byteArrayOf(0x52, 0x49, 0x46, 0x46)
        private val WEBP_HEADER = byteArrayOf(0x57, 0x45, 0x42, 0x50)
    }
}

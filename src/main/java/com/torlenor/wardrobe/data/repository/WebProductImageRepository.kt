/*
 * Downloads product images over HTTPS into per-session staging directories under the app cache,
 * then manages the lifetime of those directories. A caller gets an ID from createSession, passes
 * it to download for each image, and later calls deleteSession or relies on
 * cleanupExpiredSessions, which uses each directory's last-modified time. download follows
 * redirects in its own loop so that every hop is checked. Each image is streamed into a ".part"
 * file under a byte limit and renamed to its final ".image" name only after the whole body is
 * written.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.ui.webproductimport.WebProductImageDownload
import com.torlenor.wardrobe.ui.webproductimport.WebProductRequestContext
import com.torlenor.wardrobe.ui.webproductimport.WebProductUrlPolicy
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

/**
 * 负责下载网页商品图片到下级暂存目录，并处理重定向、内容类型和文件移动。
 *
 * @param cacheDir 应用缓存根目录
 * @param client 基础 OkHttp 客户端，仓库会创建关闭重定向跟随的副本
 * @param cookieProvider Cookie 读取器
 * @param nowMillis Session 时间记录和清理基准
 * @param maxResponseBytes 单张图片最大字节数
 * @param maxRedirectCount 最大重定向次数
 */
class WebProductImageRepository(
    cacheDir: File,
    client: OkHttpClient,
    private val cookieProvider: WebProductCookieProvider,
    private val nowMillis: () -> Long = System::currentTimeMillis,
    private val maxResponseBytes: Long = 20_971_520L,
    private val maxRedirectCount: Int = 5
) {

    /**
     * Every session directory is a direct child of this folder, and cleanupExpiredSessions only
     * ever lists this folder.
     */
    private val rootDirectory = File(cacheDir, CACHE_DIRECTORY_NAME)
    /**
     * Automatic redirects are off in this copy, so each 3xx response comes back to download, which
     * enforces HTTPS, detects loops and counts hops.
     */
    private val downloadClient: OkHttpClient = client.newBuilder()
        .followRedirects(false)
        .followSslRedirects(false)
        .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .callTimeout(CALL_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .apply {
            // Neither interceptor list of the copy holds an HttpLoggingInterceptor, so requests
            // carrying the Cookie header are not passed to one by this client.
            interceptors().removeAll { interceptor -> interceptor is HttpLoggingInterceptor }
            networkInterceptors().removeAll { interceptor ->
                interceptor is HttpLoggingInterceptor
            }
        }
        .build()

    /**
     * A maxRedirectCount of 0 is allowed and makes the first redirect fail.
     */
    init {
        require(maxResponseBytes > 0L) { "下载大小上限必须大于 0" }
        require(maxRedirectCount >= 0) { "重定向上限不能小于 0" }
    }

    /**
     * 为一次独立导入流程创建隔离 Session。
     */
    fun createSession(): String = UUID.randomUUID().toString()

    /**
     * 下载图片；只在完整成功后移动为最终 `.image` 文件。
     */
    suspend fun download(
        sourceUrl: String,
        context: WebProductRequestContext,
        sessionId: String
    ): WebProductImageDownload {
        // The network call and file I/O both block, so the whole download runs on the IO
        // dispatcher.
        return withContext(Dispatchers.IO) {
            val imageUrl = sourceUrl.requireHttpsUrl("图片地址必须为 HTTPS")
            val pageUrl = context.pageUrl.requireHttpsUrl("页面地址必须为 HTTPS")
            require(context.userAgent.isNotBlank()) { "User-Agent 不能为空" }
            val sessionDirectory = requireSessionDirectory(sessionId)
            // mkdirs returns false when the directory already exists, so it is an error only if no
            // directory is there afterwards.
            if (!sessionDirectory.mkdirs() && !sessionDirectory.isDirectory) {
                throw IllegalStateException("无法创建网页导入暂存目录")
            }
            // Refreshing the timestamp keeps an active session out of cleanupExpiredSessions.
            sessionDirectory.setLastModified(nowMillis())

            val targetFile = File(sessionDirectory, "${UUID.randomUUID()}.image")
            val partialFile = File(targetFile.absolutePath + PART_FILE_SUFFIX)
            try {
                // Clears any leftover partial file before writing starts.
                partialFile.delete()
                var currentUrl = imageUrl
                val visitedUrls = linkedSetOf<String>()
                lateinit var completedDownload: WebProductImageDownload
                var redirectCount = 0

                while (true) {
                    coroutineContext.ensureActive()
                    // add returns false for a URL already seen, so a redirect back to any earlier
                    // hop fails at once.
                    check(visitedUrls.add(currentUrl.toString())) {
                        "图片请求发生循环重定向"
                    }
                    val request = currentUrl.buildRequest(pageUrl, context.userAgent)
                    val response = downloadClient.newCall(request).executeCancellable()
                    if (response.code.isRedirect()) {
                        // The redirect response is closed by use before the next request;
                        // resolveRedirect never returns null here because the code was already
                        // checked as a redirect.
                        val redirect = checkNotNull(response.use { resolveRedirect(it, currentUrl) }) {
                            "图片重定向处理失败"
                        }
                        // With the default limit of 5, redirects 1 to 5 pass while redirectCount
                        // goes from 0 to 5, and a sixth fails because 5 < 5 is false.
                        check(redirectCount < maxRedirectCount) {
                            "图片请求重定向次数超过限制"
                        }
                        redirectCount += 1
                        currentUrl = redirect
                        continue
                    }
                    response.use {
                        check(response.isSuccessful) {
                            "图片请求失败: HTTP ${response.code}"
                        }
                        val body = checkNotNull(response.body) {
                            "图片响应内容为空"
                        }
                        val contentType = body.contentType()?.toString()
                        check(isAcceptedContentType(contentType)) {
                            "图片响应类型不受支持"
                        }
                        val responseLength = body.contentLength()
                        // contentLength is -1 when the size is unknown, so that case passes here
                        // and is limited by the streaming loop instead.
                        check(responseLength < 0L || responseLength <= maxResponseBytes) {
                            "图片响应超过大小限制"
                        }

                        FileOutputStream(partialFile).use { output ->
                            body.byteStream().use { input ->
                                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                                var writtenBytes = 0L
                                while (true) {
                                    coroutineContext.ensureActive()
                                    val count = input.read(buffer)
                                    if (count < 0) {
                                        break
                                    }
                                    if (count == 0) {
                                        continue
                                    }
                                    writtenBytes += count.toLong()
                                    // The check runs before the write, so the partial file never
                                    // grows beyond maxResponseBytes.
                                    check(writtenBytes <= maxResponseBytes) {
                                        "图片响应超过大小限制"
                                    }
                                    output.write(buffer, 0, count)
                                }
                            }
                        }
                        check(partialFile.length() > 0L) { "图片响应内容为空" }
                        // The final name appears only after a complete, non-empty body has been
                        // written.
                        moveFile(partialFile, targetFile)
                        sessionDirectory.setLastModified(nowMillis())
                        completedDownload = WebProductImageDownload(
                            sessionId = sessionId,
                            file = targetFile,
                            sourceUrl = sourceUrl,
                            finalUrl = currentUrl.toString(),
                            contentType = contentType,
                            sizeBytes = targetFile.length()
                        )
                    }
                    break
                }
                completedDownload
            } catch (exception: Throwable) {
                targetFile.delete()
                throw exception
            } finally {
                // Runs on success as well, after the rename, so no ".part" file is left either
                // way.
                partialFile.delete()
            }
        }
    }

    /**
     * 删除单个 Session；路径越界时拒绝执行删除。
     */
    fun deleteSession(sessionId: String): Boolean {
        // The ID pattern check rejects names with dots or slashes, so deletion stays inside the
        // root folder.
        val sessionDirectory = requireSessionDirectory(sessionId)
        return sessionDirectory.deleteRecursively()
    }

    /**
     * 清理过期 Session，不触碰根目录外部任何文件。
     */
    fun cleanupExpiredSessions(
        maxAgeMillis: Long = 86_400_000L
    ): Int {
        require(maxAgeMillis >= 0L) { "Session 有效期不能小于 0" }
        // With now = 100,000,000 and the default one day (86,400,000), directories last modified
        // before 13,600,000 are removed.
        val expirationTime = nowMillis() - maxAgeMillis
        // listFiles returns null when the root is missing, which gives a count of 0; only
        // successful deletions are counted.
        return rootDirectory.listFiles().orEmpty()
            .filter { directory ->
                directory.isDirectory &&
                    SESSION_ID_PATTERN.matches(directory.name) &&
                    directory.lastModified() < expirationTime
            }
            .count { expiredDirectory -> expiredDirectory.deleteRecursively() }
    }

    private fun HttpUrl.buildRequest(pageUrl: HttpUrl, userAgent: String): Request {
        val builder = Request.Builder()
            .url(this)
            .get()
            .header("User-Agent", userAgent)
            .header("Referer", WebProductUrlPolicy.refererFor(pageUrl, this))
        // A Cookie header is added only when the provider returns a non-blank value for this exact
        // URL.
        cookieProvider.cookieFor(toString())
            ?.takeIf { cookie -> cookie.isNotBlank() }
            ?.let { cookie -> builder.header("Cookie", cookie) }
        return builder.build()
    }

    @Throws(IOException::class)
    private fun resolveRedirect(response: Response, currentUrl: HttpUrl): HttpUrl? {
        if (!response.code.isRedirect()) {
            return null
        }
        val location = response.header("Location")
            ?.takeIf { value -> value.isNotBlank() }
            ?: throw IOException("图片重定向缺少 Location")
        val resolved = currentUrl.resolve(location)
            ?: throw IOException("图片重定向地址无效")
        return WebProductUrlPolicy.parseHttps(resolved.toString())
            ?: throw IOException("图片重定向目标必须为 HTTPS")
    }

    private fun String.requireHttpsUrl(errorMessage: String): HttpUrl {
        return WebProductUrlPolicy.parseHttps(this) ?: throw IllegalArgumentException(errorMessage)
    }

    private fun requireSessionDirectory(sessionId: String): File {
        require(SESSION_ID_PATTERN.matches(sessionId)) { "Session ID 无效" }
        return File(rootDirectory, sessionId)
    }

    private fun Int.isRedirect(): Boolean = this in REDIRECT_STATUS_CODES

    /**
     * For example, "Image/PNG; charset=x" becomes "image/png" and is accepted; a missing content
     * type is rejected.
     */
    private fun isAcceptedContentType(contentType: String?): Boolean {
        val normalizedType = contentType
            ?.substringBefore(';')
            ?.trim()
            ?.lowercase(Locale.ROOT)
            ?: return false
        return normalizedType.startsWith("image/") ||
            normalizedType == "application/octet-stream"
    }

    private fun moveFile(source: File, target: File) {
        // renameTo can fail, for example across file systems; the copy then throws if the target
        // already exists rather than replacing it.
        if (!source.renameTo(target)) {
            source.copyTo(target, overwrite = false)
            check(source.delete()) { "无法清理图片下载半成品" }
        }
    }

    /**
     * Cancelling the coroutine cancels the OkHttp call, which makes the blocking execute throw. A
     * response that arrives after cancellation is closed so its connection is released.
     */
    private suspend fun Call.executeCancellable(): Response {
        return suspendCancellableCoroutine { continuation ->
            continuation.invokeOnCancellation { cancel() }
            try {
                val response = execute()
                if (continuation.isActive) {
                    continuation.resume(response) { response.close() }
                } else {
                    response.close()
                }
            } catch (exception: Throwable) {
                if (continuation.isActive) {
                    continuation.resumeWithException(exception)
                }
            }
        }
    }

    companion object {
        private const val CACHE_DIRECTORY_NAME = "web_product_import"
        private const val PART_FILE_SUFFIX = ".part"
        private const val CONNECT_TIMEOUT_SECONDS = 20L
        private const val READ_TIMEOUT_SECONDS = 60L
        private const val CALL_TIMEOUT_SECONDS = 90L

        /**
         * UUIDs from createSession match this pattern; excluding dots and slashes keeps
         * File(rootDirectory, id) a direct child of the root.
         */
        private val SESSION_ID_PATTERN = Regex("[A-Za-z0-9_-]{1,80}")
        /**
         * Only these codes are followed as redirects; 304 and other 3xx codes fall through to the
         * isSuccessful check and fail there.
         */
        private val REDIRECT_STATUS_CODES = setOf(301, 302, 303, 307, 308)
    }
}

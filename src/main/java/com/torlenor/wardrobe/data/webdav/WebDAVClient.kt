/*
 * Talks to a WebDAV server for uploads, downloads, listing, directory creation, deletion and
 * existence checks. `initialize` builds one OkHttp client (default or compatibility) and a Sardine
 * client over that same OkHttp client with the same credentials, then stores the config. Each
 * suspend operation runs on the IO dispatcher and returns an error result until `initialize` has
 * set the fields it needs. Each operation then joins the server URL and an encoded relative path,
 * and turns any thrown exception into a `WebDAVException` through `handleException`. Uploads
 * bypass Sardine and send a PUT through OkHttp with a streaming, progress-reporting body; every
 * other operation goes through Sardine.
 */
package com.torlenor.wardrobe.data.webdav

import com.thegrizzlylabs.sardineandroid.Sardine
import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine
import com.torlenor.wardrobe.data.webdav.models.WebDAVConfig
import com.torlenor.wardrobe.data.webdav.models.WebDAVErrorType
import com.torlenor.wardrobe.data.webdav.models.WebDAVException
import com.torlenor.wardrobe.data.webdav.models.WebDAVFileInfo
import com.torlenor.wardrobe.data.webdav.models.WebDAVResult
import com.torlenor.wardrobe.utils.DistributionChannel
import com.torlenor.wardrobe.utils.Logger
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.URLEncoder
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Credentials
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink

/**
 * WebDAV客户端
 * 基于Sardine库实现WebDAV操作
 */
@Singleton
class WebDAVClient @Inject constructor() {
    
    /**
     * All timeouts are in milliseconds: 30000 to connect, and 60000 for both reading and writing.
     * CHUNK_SIZE is the byte buffer size for both the download copy loop and the upload body loop,
     * and every upload is sent with the default content type.
     */
    companion object {
        private const val TAG = "WebDAVClient"
        private const val CONNECTION_TIMEOUT = 30000L // 30秒
        private const val READ_TIMEOUT = 60000L // 60秒
        private const val CHUNK_SIZE = 8192
        private const val DEFAULT_CONTENT_TYPE = "application/octet-stream"
    }
    
    /**
     * These three fields are set together by `initialize` and are null until it succeeds. Each
     * operation checks the one it uses and returns an `AUTHENTICATION_FAILED` error result with no
     * code when it is null.
     */
    private var sardine: Sardine? = null
    private var httpClient: OkHttpClient? = null
    private var currentConfig: WebDAVConfig? = null
    
    /**
     * 初始化WebDAV客户端
     */
    fun initialize(config: WebDAVConfig): Boolean {
        // Clearing the fields first means a rejected or failing config leaves the client
        // uninitialized instead of still pointing at the previous server; every rejection or
        // exception returns false.
        return try {
            // 清理之前的引用
            currentConfig = null
            sardine = null
            httpClient = null

            // On Google Play builds only an HTTPS URL with compatibility mode off passes; a
            // non-HTTPS URL or `allowUnsafeConnections` set is rejected.
            if (DistributionChannel.isGooglePlay()
                && (!config.isHttpsUrl() || config.allowUnsafeConnections)
            ) {
                Logger.w(TAG, "Google Play 版仅支持通过有效 HTTPS 证书连接 WebDAV")
                return false
            }

            // On other channels a plain HTTP URL is accepted only with `allowUnsafeConnections`
            // on; a URL for which `isHttpUrl` is false is not stopped here.
            if (config.isHttpUrl() && !config.allowUnsafeConnections) {
                Logger.w(TAG, "HTTP WebDAV 需要开启兼容模式")
                return false
            }
            
            // 配置OkHttp客户端
            val finalOkHttpClient = if (config.allowUnsafeConnections) {
                Logger.w(TAG, "")
                createCompatibilityOkHttpClient()
            } else {
                createDefaultOkHttpClient()
            }
            
            // 保存配置
            currentConfig = config
            httpClient = finalOkHttpClient
            
            // 创建Sardine客户端，使用OkHttpSardine
            val sardineClient = OkHttpSardine(finalOkHttpClient).apply {
                setCredentials(config.username, config.password)
            }
            sardine = sardineClient
            
            true
        } catch (e: Exception) {
            Logger.e(TAG, "", e)
            false
        }
    }
    
    /**
     * 创建默认的OkHttp客户端
     */
    private fun createDefaultOkHttpClient(): OkHttpClient {
        // Uses OkHttp's standard certificate and hostname checks; the write timeout reuses
        // `READ_TIMEOUT`.
        return OkHttpClient.Builder()
            .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
            .writeTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
            .build()
    }
    
    /**
     * 创建兼容自签名证书的OkHttp客户端
     */
    private fun createCompatibilityOkHttpClient(): OkHttpClient {
        // The trust manager's check methods have empty bodies and the hostname verifier always
        // returns true, so the TLS handshake proceeds whatever certificate the server presents. If
        // building the TLS context throws, this falls back to the default client.
        return try {
            // 兼容模式：接受任意证书
            val trustAllCerts = arrayOf<TrustManager>(object : X509TrustManager {
                override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
                override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
                override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
            })
            val sslContext = SSLContext.getInstance("TLS").apply {
                init(null, trustAllCerts, SecureRandom())
            }
            
            OkHttpClient.Builder()
                .sslSocketFactory(sslContext.socketFactory, trustAllCerts[0] as X509TrustManager)
                .hostnameVerifier { _, _ -> true }
                .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .build()
        } catch (e: Exception) {
            Logger.e(TAG, "", e)
            createDefaultOkHttpClient()
        }
    }
    
    /**
     * 测试WebDAV连接
     */
    suspend fun testConnection(): WebDAVResult<Boolean> = withContext(Dispatchers.IO) {
        try {
            val config = currentConfig ?: return@withContext WebDAVResult.Error(
                WebDAVException(WebDAVErrorType.AUTHENTICATION_FAILED, message = "")
            )
            val client = sardine ?: return@withContext WebDAVResult.Error(
                WebDAVException(WebDAVErrorType.AUTHENTICATION_FAILED, message = "")
            )
            
            // 尝试列出根目录来测试连接
            client.list(config.serverUrl)
            WebDAVResult.Success(true)
        } catch (e: Exception) {
            Logger.e(TAG, "", e)
            WebDAVResult.Error(handleException(e))
        }
    }
    
    /**
     * 上传文件到WebDAV
     */
    suspend fun uploadFile(
        localFile: File, 
        remotePath: String,
        progressCallback: ((Float) -> Unit)? = null
    ): WebDAVResult<Unit> = withContext(Dispatchers.IO) {
        try {
            val config = currentConfig ?: return@withContext WebDAVResult.Error(
                WebDAVException(WebDAVErrorType.AUTHENTICATION_FAILED, message = "")
            )
            val httpClient = this@WebDAVClient.httpClient ?: return@withContext WebDAVResult.Error(
                WebDAVException(WebDAVErrorType.AUTHENTICATION_FAILED, message = "")
            )
            
            // Only existence is checked here; the body later reads the file's length and contents
            // when OkHttp writes the request.
            if (!localFile.exists()) {
                return@withContext WebDAVResult.Error(
                    WebDAVException(
                        type = WebDAVErrorType.FILE_NOT_FOUND,
                        message = "本地文件不存在: ${localFile.path}"
                    )
                )
            }
            
            val fullUrl = buildFullUrl(config.serverUrl, remotePath)
            val request = Request.Builder()
                .url(fullUrl)
                .header("Authorization", Credentials.basic(config.username, config.password))
                .put(createStreamingRequestBody(
                    file = localFile,
                    contentType = DEFAULT_CONTENT_TYPE,
                    progressCallback = progressCallback
                ))
                .build()
            
            // A non-2xx status becomes an IOException whose message starts with "HTTP <code>".
            // `handleException` can then classify, say, "HTTP 401: Unauthorized" by substring.
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    throw IOException("HTTP ${response.code}: ${response.message}")
                }
            }
            
            WebDAVResult.Success(Unit)
        } catch (e: Exception) {
            Logger.e(TAG, "文件上传失败: ${localFile.name}", e)
            WebDAVResult.Error(handleException(e))
        }
    }
    
    /**
     * 从WebDAV下载文件
     */
    suspend fun downloadFile(
        remotePath: String, 
        localFile: File,
        progressCallback: ((Float) -> Unit)? = null
    ): WebDAVResult<Unit> = withContext(Dispatchers.IO) {
        try {
            val config = currentConfig ?: return@withContext WebDAVResult.Error(
                WebDAVException(WebDAVErrorType.AUTHENTICATION_FAILED, message = "")
            )
            val client = sardine ?: return@withContext WebDAVResult.Error(
                WebDAVException(WebDAVErrorType.AUTHENTICATION_FAILED, message = "")
            )
            
            val fullUrl = buildFullUrl(config.serverUrl, remotePath)
            
            // 确保本地目录存在
            localFile.parentFile?.mkdirs()
            
            // The GET stream and the local output file are both opened before the size lookup, so
            // the lookup's extra listing request runs while the download response is open.
            client.get(fullUrl).use { inputStream ->
                localFile.outputStream().use { outputStream ->
                    // 获取文件大小（用于进度计算）
                    val totalSize = try {
                        // 尝试通过列表获取文件大小
                        val parentPath = File(remotePath).parent ?: ""
                        // Size comes from a separate PROPFIND on the parent directory, matched by
                        // file name. For example, "backup/a.zip" lists "backup" and looks for
                        // "a.zip", and a bare "a.zip" lists the server root. A failed listing, no
                        // match or any exception gives -1, which turns progress reporting off.
                        val fileList = listFiles(parentPath)
                        fileList.getOrNull()?.find { 
                            it.name == File(remotePath).name 
                        }?.size ?: -1L
                    } catch (e: Exception) {
                        -1L // 未知大小
                    }
                    
                    // 使用进度跟踪的流复制
                    copyWithProgress(inputStream, outputStream, totalSize, progressCallback)
                }
            }
            
            WebDAVResult.Success(Unit)
        } catch (e: Exception) {
            Logger.e(TAG, "文件下载失败: $remotePath", e)
            WebDAVResult.Error(handleException(e))
        }
    }
    
    /**
     * 列出目录内容
     */
    suspend fun listFiles(remotePath: String): WebDAVResult<List<WebDAVFileInfo>> = withContext(Dispatchers.IO) {
        try {
            val config = currentConfig ?: return@withContext WebDAVResult.Error(
                WebDAVException(WebDAVErrorType.AUTHENTICATION_FAILED, message = "")
            )
            val client = sardine ?: return@withContext WebDAVResult.Error(
                WebDAVException(WebDAVErrorType.AUTHENTICATION_FAILED, message = "")
            )
            
            val fullUrl = buildFullUrl(config.serverUrl, remotePath)
            val resources = client.list(fullUrl)
            // 资源路径是解码后的 href 路径而非完整 URL，按同样形式比较
            val dirPath = fullUrl.toHttpUrl().pathSegments.joinToString("/", prefix = "/")
            
            val fileInfoList = resources.mapNotNull { resource ->
                // 第一个资源通常是目录本身，跳过它
                if (resource.path.trimEnd('/') == dirPath.trimEnd('/')) {
                    null
                } else {
                    // The name is the last segment of the resource path. Size is 0 for directories
                    // and when the server gives no length, and `lastModified` is 0 when no date is
                    // present.
                    WebDAVFileInfo(
                        name = File(resource.path).name,
                        path = resource.path,
                        isDirectory = resource.isDirectory,
                        size = if (resource.isDirectory) 0L else (resource.contentLength ?: 0L),
                        lastModified = resource.modified?.time ?: 0L,
                        contentType = resource.contentType
                    )
                }
            }.sortedWith(compareBy<WebDAVFileInfo> { !it.isDirectory }.thenBy { it.name })
            
            WebDAVResult.Success(fileInfoList)
        } catch (e: Exception) {
            Logger.e(TAG, "列出目录失败: $remotePath", e)
            WebDAVResult.Error(handleException(e))
        }
    }
    
    /**
     * 创建目录
     */
    suspend fun createDirectory(remotePath: String): WebDAVResult<Unit> = withContext(Dispatchers.IO) {
        try {
            val config = currentConfig ?: return@withContext WebDAVResult.Error(
                WebDAVException(WebDAVErrorType.AUTHENTICATION_FAILED, message = "")
            )
            val client = sardine ?: return@withContext WebDAVResult.Error(
                WebDAVException(WebDAVErrorType.AUTHENTICATION_FAILED, message = "")
            )
            
            val fullUrl = buildFullUrl(config.serverUrl, remotePath)
            // Creates only the last path segment through Sardine; a failure is reported through
            // `handleException` like any other call.
            client.createDirectory(fullUrl)
            
            WebDAVResult.Success(Unit)
        } catch (e: Exception) {
            Logger.e(TAG, "$remotePath", e)
            WebDAVResult.Error(handleException(e))
        }
    }
    
    /**
     * 删除文件或目录
     */
    suspend fun deleteFile(remotePath: String): WebDAVResult<Unit> = withContext(Dispatchers.IO) {
        try {
            val config = currentConfig ?: return@withContext WebDAVResult.Error(
                WebDAVException(WebDAVErrorType.AUTHENTICATION_FAILED, message = "")
            )
            val client = sardine ?: return@withContext WebDAVResult.Error(
                WebDAVException(WebDAVErrorType.AUTHENTICATION_FAILED, message = "")
            )
            
            val fullUrl = buildFullUrl(config.serverUrl, remotePath)
            client.delete(fullUrl)
            
            WebDAVResult.Success(Unit)
        } catch (e: Exception) {
            Logger.e(TAG, "删除文件失败: $remotePath", e)
            WebDAVResult.Error(handleException(e))
        }
    }
    
    /**
     * 检查文件或目录是否存在
     */
    suspend fun fileExists(remotePath: String): WebDAVResult<Boolean> = withContext(Dispatchers.IO) {
        try {
            val config = currentConfig ?: return@withContext WebDAVResult.Error(
                WebDAVException(WebDAVErrorType.AUTHENTICATION_FAILED, message = "")
            )
            val client = sardine ?: return@withContext WebDAVResult.Error(
                WebDAVException(WebDAVErrorType.AUTHENTICATION_FAILED, message = "")
            )
            
            val fullUrl = buildFullUrl(config.serverUrl, remotePath)
            // The Boolean from Sardine is passed through as the success value; a request that
            // throws becomes an Error result rather than false.
            val exists = client.exists(fullUrl)
            
            WebDAVResult.Success(exists)
        } catch (e: Exception) {
            Logger.e(TAG, "检查文件存在失败: $remotePath", e)
            WebDAVResult.Error(handleException(e))
        }
    }
    
    /**
     * 构建完整的URL
     */
    private fun buildFullUrl(baseUrl: String, path: String): String {
        // All trailing slashes of the base and all leading slashes of the path are removed so
        // exactly one slash joins them. An empty path gives the base URL followed by "/".
        val cleanBase = baseUrl.trimEnd('/')
        val cleanPath = path.trimStart('/')
        return "$cleanBase/${encodePath(cleanPath)}"
    }
    
    /**
     * 编码路径中的特殊字符
     */
    private fun encodePath(path: String): String {
        // `URLEncoder` does form encoding, which turns spaces into "+"; swapping "+" for "%20" is
        // correct because a literal "+" was already encoded as "%2B". Splitting on "/" keeps the
        // separators unencoded; for example, "a b/c+d" becomes "a%20b/c%2Bd".
        return path.split("/").joinToString("/") { segment ->
            URLEncoder.encode(segment, "UTF-8").replace("+", "%20")
        }
    }
    
    /**
     * 处理异常并转换为WebDAVException
     */
    private fun handleException(e: Throwable): WebDAVException {
        // Branches are tried in order on plain substrings of the message, and the first match
        // wins. "401" is tested before "404", and "timeout" is matched case-sensitively. Any other
        // IOException maps to NETWORK_ERROR and everything else to UNKNOWN, and only the 401 and
        // 404 branches set a code. For example, "HTTP 404: Not Found" gives FILE_NOT_FOUND with
        // code 404.
        return when {
            e.message?.contains("401") == true -> {
                WebDAVException(
                    type = WebDAVErrorType.AUTHENTICATION_FAILED,
                    code = 401,
                    message = "认证失败，请检查用户名和密码",
                    cause = e
                )
            }
            e.message?.contains("404") == true -> {
                WebDAVException(
                    type = WebDAVErrorType.FILE_NOT_FOUND,
                    code = 404,
                    message = "文件或目录不存在",
                    cause = e
                )
            }
            e.message?.contains("timeout") == true -> {
                WebDAVException(
                    type = WebDAVErrorType.NETWORK_ERROR,
                    message = "",
                    cause = e
                )
            }
            // A timeout whose message lacks lowercase "timeout" still lands here when it is an
            // IOException, so it is still classified as NETWORK_ERROR.
            e is IOException -> {
                WebDAVException(
                    type = WebDAVErrorType.NETWORK_ERROR,
                    message = "${e.message}",
                    cause = e
                )
            }
            else -> {
                WebDAVException(
                    type = WebDAVErrorType.UNKNOWN,
                    message = "${e.message}",
                    cause = e
                )
            }
        }
    }
    
    /**
     * 带进度跟踪的流复制
     */
    private fun copyWithProgress(
        inputStream: InputStream,
        outputStream: OutputStream,
        totalSize: Long,
        progressCallback: ((Float) -> Unit)?
    ) {
        // Closes both streams when copying ends, even though the caller also wraps them in `use`.
        inputStream.use { input ->
            outputStream.use { output ->
                var bytesRead: Long = 0
                val buffer = ByteArray(CHUNK_SIZE)
                var read: Int
                
                // A read may return fewer bytes than the buffer holds; only the returned count is
                // written and added.
                while (input.read(buffer).also { read = it } != -1) {
                    output.write(buffer, 0, read)
                    bytesRead += read
                    
                    // 更新进度（如果指定了回调）
                    if (progressCallback != null && totalSize > 0) {
                        // Example: with totalSize 20000, successive full chunks report 0.4096,
                        // 0.8192 and then 1.0. `coerceIn` caps the value if more bytes arrive than
                        // the listed size, and no callback fires when the size is 0 or -1.
                        val progress = bytesRead.toFloat() / totalSize
                        progressCallback(progress.coerceIn(0f, 1f))
                    }
                }
            }
        }
    }
    
    /**
     * 创建带进度跟踪的流式RequestBody
     */
    private fun createStreamingRequestBody(
        file: File,
        contentType: String,
        progressCallback: ((Float) -> Unit)?
    ): RequestBody {
        // `writeTo` opens a fresh stream and a fresh progress counter on each call, so if OkHttp
        // writes the body again, the file is re-read from the start and progress restarts at 0.
        return object : RequestBody() {
            /**
             * `toMediaTypeOrNull` gives null for an unparsable type, and the body is then sent
             * without a Content-Type.
             */
            override fun contentType(): MediaType? = contentType.toMediaTypeOrNull()

            /**
             * The length is read when OkHttp asks for it, so it must still match the file when
             * `writeTo` streams it.
             */
            override fun contentLength(): Long = file.length()

            override fun writeTo(sink: BufferedSink) {
                // Progress is counted as bytes are read from disk, which is before the sink has
                // pushed them to the network.
                ProgressInputStream(file.inputStream(), file.length(), progressCallback).use { input ->
                    val buffer = ByteArray(CHUNK_SIZE)
                    var read: Int
                    while (input.read(buffer).also { read = it } != -1) {
                        sink.write(buffer, 0, read)
                    }
                }
            }
        }
    }
    
    /**
     * 带进度跟踪的InputStream
     */
    private class ProgressInputStream(
        private val inputStream: InputStream,
        private val totalSize: Long,
        private val progressCallback: ((Float) -> Unit)?
    ) : InputStream() {
        
        /**
         * Running total across all three read overloads. Only positive counts are added, so the -1
         * at end of stream never changes it.
         */
        private var bytesRead: Long = 0
        
        override fun read(): Int {
            val byte = inputStream.read()
            if (byte != -1) {
                bytesRead++
                updateProgress()
            }
            return byte
        }
        
        /**
         * This delegates to the wrapped stream's own `read(buffer)` rather than the three-argument
         * overload here, so each byte is counted once.
         */
        override fun read(buffer: ByteArray): Int {
            val bytesReadInThisCall = inputStream.read(buffer)
            if (bytesReadInThisCall > 0) {
                bytesRead += bytesReadInThisCall
                updateProgress()
            }
            return bytesReadInThisCall
        }
        
        override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
            val bytesReadInThisCall = inputStream.read(buffer, offset, length)
            if (bytesReadInThisCall > 0) {
                bytesRead += bytesReadInThisCall
                updateProgress()
            }
            return bytesReadInThisCall
        }
        
        /**
         * Same rule as `copyWithProgress`: no callback when the size is not positive, and the
         * fraction is clamped to 0..1.
         */
        private fun updateProgress() {
            if (progressCallback != null && totalSize > 0) {
                val progress = bytesRead.toFloat() / totalSize
                progressCallback.invoke(progress.coerceIn(0f, 1f))
            }
        }
        
        /**
         * Closing passes through to the file stream opened in `writeTo`, which `use` triggers when
         * the loop ends or throws.
         */
        override fun close() {
            inputStream.close()
        }
    }
}

/*
 * Sends a prompt to the chat-completion endpoint of a SmartRecognitionProvider and returns the raw
 * response body text without parsing it. recognize moves to the IO dispatcher and fetches an API
 * key from the backend through ApiService. executeRecognitionRequest then posts a JSON chat
 * request that carries the key as a bearer token. On 401 or 403 it fetches a new key and retries
 * once. Other HTTP failures, blank bodies and network IOExceptions become
 * DeepSeekRecognitionException with a user-facing message, and parseErrorMessage supplies the
 * server's message where one can be read.
 */
package com.torlenor.wardrobe.data.network.deepseek

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.torlenor.wardrobe.data.network.ApiService
import com.torlenor.wardrobe.data.network.model.SmartRecognitionProvider
import com.torlenor.wardrobe.utils.Logger
import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

@Singleton
class DeepSeekRecognitionClient @Inject constructor(
    private val gson: Gson,
    @Named("normal") private val apiService: ApiService
) {
    /**
     * One OkHttpClient per instance is shared by every chat call, while key fetches go through
     * ApiService's own client.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    /**
     * The IO dispatcher is needed because OkHttp's execute() blocks the thread. A fresh key is
     * fetched on every call, since nothing caches it.
     */
    suspend fun recognize(
        prompt: String,
        provider: SmartRecognitionProvider
    ): String = withContext(Dispatchers.IO) {
        val apiKey = fetchApiKey(provider)
        executeRecognitionRequest(
            prompt = prompt,
            provider = provider,
            apiKey = apiKey,
            allowKeyRefresh = true
        )
    }

    /**
     * allowKeyRefresh bounds the recursion. The first call passes true and the retry passes false,
     * so one recognize makes at most two chat requests and two key fetches.
     */
    private suspend fun executeRecognitionRequest(
        prompt: String,
        provider: SmartRecognitionProvider,
        apiKey: String,
        allowKeyRefresh: Boolean
    ): String {
        // The map is mutable so the provider-specific "thinking" entry can be added after it is
        // built.
        val body = mutableMapOf<String, Any?>(
            "model" to provider.model,
            "messages" to listOf(
                mapOf(
                    "role" to "system",
                    "content" to "你是衣橱 App 的商品信息抽取器。你必须只输出 JSON 对象，不要输出 Markdown 或解释。"
                ),
                mapOf("role" to "user", "content" to prompt)
            ),
            "response_format" to mapOf("type" to "json_object"),
            "temperature" to 0.1,
            "max_tokens" to 2000
        )
        if (provider == SmartRecognitionProvider.DeepSeek) {
            body["thinking"] = mapOf("type" to "disabled")
        }
        val jsonBody = gson.toJson(body)

        // The URL comes from the system property when it is set and not blank, otherwise from
        // provider.url. An empty or whitespace value falls back to the provider.
        val request = Request.Builder()
            .url(System.getProperty(PROVIDER_URL_PROPERTY)?.takeIf { it.isNotBlank() } ?: provider.url)
            .post(jsonBody.toRequestBody("application/json; charset=utf-8".toMediaType()))
            .header("Content-Type", "application/json")
            .header("Accept", "application/json")
            .header("Authorization", "Bearer $apiKey")
            .header("User-Agent", "WardrobeApp/Android")
            .build()

        try {
            val startTime = System.currentTimeMillis()
            // use closes the response even when a branch throws. A null body is read as "", so
            // later checks see a blank string.
            return client.newCall(request).execute().use { response ->
                val rawResponse = response.body?.string().orEmpty()
                val elapsed = System.currentTimeMillis() - startTime
                Logger.i(
                    "DeepSeekRecognitionClient",
                    "${provider.logName} 返回: status=${response.code}, model=${provider.model}, promptLength=${prompt.length}, elapsedMs=$elapsed"
                )
                if (!response.isSuccessful) {
                    // Key was rejected: fetch a fresh one and retry once without further refresh.
                    if (isApiKeyAuthFailure(response.code) && allowKeyRefresh) {
                        val refreshedApiKey = fetchApiKey(provider)
                        // The retry runs inside the first response's use block, so that response
                        // is only closed after the retry returns or throws.
                        return executeRecognitionRequest(
                            prompt = prompt,
                            provider = provider,
                            apiKey = refreshedApiKey,
                            allowKeyRefresh = false
                        )
                    }
                    val errorMessage = parseErrorMessage(rawResponse)
                    // A 429 always gets the fixed rate-limit message, ignoring any server text.
                    // Other codes use the parsed message, or a generic fallback when it is blank.
                    throw when {
                        response.code == 429 -> DeepSeekRecognitionException("智能识别次数过多，请稍后再试")
                        else -> DeepSeekRecognitionException(errorMessage.ifBlank { "识别失败，请重试" })
                    }
                }
                // A successful status with an empty or whitespace-only body is still treated as a
                // failure.
                if (rawResponse.isBlank()) {
                    throw DeepSeekRecognitionException("识别失败，请重试")
                }
                rawResponse
            }
        } catch (e: IOException) {
            // Only IOException is caught here. DeepSeekRecognitionException thrown inside the
            // block, including from the retry, passes through unchanged.
            Logger.e("DeepSeekRecognitionClient", "${provider.logName} 网络请求失败: ${e.message}", e)
            throw DeepSeekRecognitionException("识别失败，请重试")
        }
    }

    /**
     * A 401 or 403 from the key endpoint means the user lacks access, so it gets its own message
     * rather than triggering a retry.
     */
    private suspend fun fetchApiKey(provider: SmartRecognitionProvider): String {
        val response = try {
            apiService.getAiApiKey(provider.apiProvider)
        } catch (e: IOException) {
            Logger.e("DeepSeekRecognitionClient", "获取 ${provider.logName} API Key 失败: ${e.message}", e)
            throw DeepSeekRecognitionException("识别失败，请重试")
        }
        if (!response.isSuccessful) {
            val errorMessage = parseErrorMessage(response.errorBody()?.string().orEmpty())
            if (isApiKeyAuthFailure(response.code())) {
                throw DeepSeekRecognitionException("请先登录后使用智能识别")
            }
            throw DeepSeekRecognitionException(errorMessage.ifBlank { "AI 服务暂未配置，请稍后再试" })
        }
        // A null body, a null key or a key that is blank after trimming all end in the
        // not-configured error.
        return response.body()?.apiKey?.trim().orEmpty().ifBlank {
            throw DeepSeekRecognitionException("AI 服务暂未配置，请稍后再试")
        }
    }

    /**
     * Tries error.message, then detail, then message. For example, {"error":{"message":" bad key
     * "}} yields "bad key". Non-JSON text, a non-object root or a non-string value throws and
     * yields "".
     */
    private fun parseErrorMessage(rawBody: String): String {
        return try {
            val json = JsonParser.parseString(rawBody).asJsonObject
            json.getAsJsonObjectOrNull("error")?.get("message")?.asString?.trim()
                ?: json.get("detail")?.asString?.trim()
                ?: json.get("message")?.asString?.trim().orEmpty()
        } catch (_: Exception) {
            ""
        }
    }

    /**
     * Returns null when the field is missing or not an object, so "error":"text" falls through to
     * detail.
     */
    private fun JsonObject.getAsJsonObjectOrNull(name: String): JsonObject? {
        val value = get(name) ?: return null
        return if (value.isJsonObject) value.asJsonObject else null
    }

    /**
     * Used both to trigger a key refresh on the chat call and to signal a login problem on the key
     * fetch.
     */
    private fun isApiKeyAuthFailure(code: Int): Boolean {
        return code == 401 || code == 403
    }

    companion object {
        /** System property that points the chat-completion call at another host (a local stand-in). */
        const val PROVIDER_URL_PROPERTY = "wardrobe.ai.provider_url"
    }
}

/*
 * Turns a suspending Retrofit call into a NetworkResult so that callers never have to catch
 * exceptions. execute runs the call on the IO dispatcher. handleResponse unwraps a successful
 * body, or builds an ApiException from the HTTP code plus the message and code that parseError
 * pulls out of the error body. Any other exception is wrapped through ApiException.fromThrowable,
 * and toErrorCode picks the numeric code. A non-null context routes the message through
 * ApiException.getUserFriendlyMessage; otherwise the exception's own message is used.
 */
package com.torlenor.wardrobe.data.network

import android.content.Context

import com.google.gson.JsonObject
import com.google.gson.JsonParser

import dagger.hilt.android.qualifiers.ApplicationContext

import java.util.concurrent.CancellationException

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.Response

/**
 * 负责把 Retrofit 接口结果转换成 UI 统一可处理的 [NetworkResult]。
 */
@Singleton
class ApiCallExecutor private constructor(
    private val context: Context?,
    @Suppress("UNUSED_PARAMETER") marker: Unit
) {
    @Inject
    constructor(@ApplicationContext context: Context) : this(context, Unit)

    /**
     * With no context, every error result carries the exception's own message.
     */
    constructor() : this(null, Unit)

    suspend fun <T> execute(apiCall: suspend () -> Response<T>): NetworkResult<T> = withContext(Dispatchers.IO) {
        try {
            NetworkResult.success(handleResponse(apiCall()))
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine stops instead of being reported as an
            // error result.
            throw e
        } catch (e: Exception) {
            val apiException = if (e is ApiException) e else ApiException.fromThrowable(e)
            NetworkResult.error(
                message = context?.let { ApiException.getUserFriendlyMessage(it, apiException) }
                    ?: apiException.message,
                errorCode = toErrorCode(apiException),
                exception = apiException
            )
        }
    }

    private fun <T> handleResponse(response: Response<T>): T {
        if (response.isSuccessful) {
            // A 2xx response with a null body counts as a failure, not as a success holding null.
            return response.body() ?: throw ApiException.ParseException("响应体为空")
        }

        val errorDetail = parseError(
            errorBody = response.errorBody()?.string(),
            fallback = response.message()
        )
        throw ApiException.fromHttpCode(
            code = response.code(),
            message = errorDetail.message,
            errorCode = errorDetail.errorCode
        )
    }

    // Extracts a message and optional error code from the error body; falls back to the raw body if it cannot be parsed
    private fun parseError(errorBody: String?, fallback: String): ParsedApiError {
        val rawBody = errorBody?.trim().orEmpty()
        // An empty or whitespace-only error body falls back to the HTTP reason phrase passed in as
        // fallback.
        if (rawBody.isBlank()) {
            return ParsedApiError(message = fallback)
        }

        // Malformed JSON, or asString called on an object or array, throws, and getOrElse then
        // returns the raw body.
        return runCatching {
            val root = JsonParser.parseString(rawBody)
            when {
                // For {"detail":"Bad token"}, the message is "Bad token" and there is no error
                // code.
                root.isJsonObject && root.asJsonObject.has("detail") && root.asJsonObject.get("detail").isJsonPrimitive -> {
                    ParsedApiError(message = root.asJsonObject.get("detail").asString)
                }
                root.isJsonObject && root.asJsonObject.has("detail") && root.asJsonObject.get("detail").isJsonObject -> {
                    val detail: JsonObject = root.asJsonObject.getAsJsonObject("detail")
                    // For {"detail":{"code":"E1"}}, both the message and the errorCode become
                    // "E1".
                    val message = when {
                        detail.has("message") -> detail.get("message").asString
                        detail.has("code") -> detail.get("code").asString
                        else -> rawBody
                    }
                    val errorCode = when {
                        detail.has("error_code") -> detail.get("error_code").asString
                        detail.has("code") -> detail.get("code").asString
                        else -> null
                    }
                    ParsedApiError(message = message, errorCode = errorCode)
                }
                root.isJsonObject && root.asJsonObject.has("message") -> {
                    ParsedApiError(message = root.asJsonObject.get("message").asString)
                }
                root.isJsonPrimitive -> ParsedApiError(message = root.asString)
                else -> ParsedApiError(message = rawBody)
            }
        }.getOrElse {
            ParsedApiError(message = rawBody)
        }
    }

    /**
     * ServerException keeps its own code, each listed subtype maps to a fixed HTTP status, and any
     * other subtype gets -1.
     */
    private fun toErrorCode(apiException: ApiException): Int {
        return when (apiException) {
            is ApiException.ServerException -> apiException.code
            is ApiException.AuthException -> 401
            is ApiException.PermissionException -> 403
            is ApiException.ParameterException -> 400
            is ApiException.NotFoundException -> 404
            is ApiException.TimeoutException -> 408
            else -> -1
        }
    }

    private data class ParsedApiError(
        val message: String,
        val errorCode: String? = null
    )
}

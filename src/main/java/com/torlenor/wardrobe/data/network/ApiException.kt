/*
 * Defines a closed set of API failure types, converts HTTP status codes and caught throwables into
 * them, and turns each one into a localized message for display. Callers pass a failed status
 * through fromHttpCode or a caught error through fromThrowable, then give the result and a Context
 * to getUserFriendlyMessage. That method tries a known error code first, then one known exact
 * server message, then the subtype. For some subtypes it prefers the server's own text, but only
 * when that text is not blank and not a common generic phrase. Only UnknownException keeps the
 * original throwable as its cause.
 */
package com.torlenor.wardrobe.data.network

import android.content.Context
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.localization.localizedString
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale

/**
 * Structured API exceptions
 */
sealed class ApiException(
    override val message: String,
    override val cause: Throwable? = null,
    val errorCode: String? = null
) : Exception(message, cause) {
    
    /**
     * Network related exceptions (unknown host, I/O failures)
     */
    class NetworkException(message: String = "Network connection failed") : ApiException(message)
    
    /**
     * Server returned an error response
     */
    class ServerException(
        val code: Int,
        message: String = "Server error",
        errorCode: String? = null
    ) : ApiException(message, errorCode = errorCode)
    
    /**
     * Unauthorized (401)
     */
    class AuthException(
        message: String = "Authentication failed",
        errorCode: String? = null
    ) : ApiException(message, errorCode = errorCode)
    
    /**
     * Forbidden (403) - No permission to access resource
     */
    class PermissionException(
        message: String = "Permission denied",
        errorCode: String? = null
    ) : ApiException(message, errorCode = errorCode)
    
    /**
     * Not found (404) - Resource not found
     */
    class NotFoundException(
        message: String = "Resource not found",
        errorCode: String? = null
    ) : ApiException(message, errorCode = errorCode)
    
    /**
     * Bad request (400) - Invalid parameters
     */
    class ParameterException(
        message: String = "Invalid request parameters",
        errorCode: String? = null
    ) : ApiException(message, errorCode = errorCode)
    
    /**
     * Request timeout
     */
    class TimeoutException(message: String = "Request timed out") : ApiException(message)
    
    /**
     * Data parsing failed
     */
    class ParseException(message: String = "Data parsing failed") : ApiException(message)
    
    /**
     * Unknown error
     */
    class UnknownException(cause: Throwable, message: String = "Unknown error: ${cause.message}") :
        ApiException(message, cause)
    
    companion object {
        /**
         * Convert HTTP response code to appropriate exception
         */
        fun fromHttpCode(code: Int, message: String? = null, errorCode: String? = null): ApiException {
            // A null message falls back to the same text as the matching subclass's default,
            // except for 5xx, which uses "Internal server error". For example, fromHttpCode(503)
            // gives ServerException(503, "Internal server error"), while fromHttpCode(409) reaches
            // else and gives ServerException(409, "Server error").
            return when (code) {
                400 -> ParameterException(message ?: "Invalid request parameters", errorCode)
                401 -> AuthException(message ?: "Authentication failed", errorCode)
                403 -> PermissionException(message ?: "Permission denied", errorCode)
                404 -> NotFoundException(message ?: "Resource not found", errorCode)
                // Any errorCode passed in is dropped here, because TimeoutException takes no error
                // code.
                408 -> TimeoutException(message ?: "Request timed out")
                in 500..599 -> ServerException(
                    code,
                    message ?: "Internal server error",
                    errorCode
                )
                else -> ServerException(code, message ?: "Server error", errorCode)
            }
        }
        
        /**
         * Convert throwable to structured exception
         */
        fun fromThrowable(throwable: Throwable): ApiException {
            // SocketTimeoutException and UnknownHostException are subclasses of IOException, so
            // they must be tested before the IOException branch, or a timeout would become a
            // NetworkException. An ApiException comes back unchanged, so converting twice gives
            // the same object. A null throwable message becomes an empty string, not the subclass
            // default.
            return when (throwable) {
                is ApiException -> throwable
                is SocketTimeoutException -> TimeoutException(throwable.message ?: "")
                is UnknownHostException -> NetworkException(throwable.message ?: "")
                is IOException -> NetworkException(throwable.message ?: "")
                is JsonSyntaxException -> ParseException(throwable.message ?: "")
                is JsonParseException -> ParseException(throwable.message ?: "")
                else -> UnknownException(throwable)
            }
        }
        
        /**
         * Get user-friendly error message for display
         */
        fun getUserFriendlyMessage(context: Context, exception: ApiException): String? {
            // An error code wins over the subtype and the status code. For example, a
            // ServerException with code 500 and errorCode "DEVICE_BIND_LIMIT_EXCEEDED" shows the
            // device-limit string, not the server-busy one.
            resolveKnownErrorCode(context, exception.errorCode)?.let { return it }
            resolveKnownServerMessage(context, exception.message)?.let { return it }
            // This is null when the message is blank or generic. Only the ServerException,
            // AuthException, PermissionException, NotFoundException and ParameterException
            // branches use it. An AuthException with "Authentication failed" gets the localized
            // string, but one with "Account locked" shows that text as it is.
            val customMessage = exception.message.takeIf { isSpecificServerMessage(it) }
            // The when is exhaustive over the sealed class and has no else branch, so any new
            // subclass needs its own branch here.
            return when (exception) {
                is NetworkException -> localizedString(context, R.string.behavior_network_connection_failed)
                is ServerException -> customMessage ?: when (exception.code) {
                    // This is reached only when the server text was generic or blank. Other codes,
                    // including non-5xx ones such as 409, fall to the general server-error string.
                    500 -> localizedString(context, R.string.behavior_network_server_busy)
                    502, 503 -> localizedString(context, R.string.behavior_network_server_maintenance)
                    else -> localizedString(context, R.string.behavior_network_server_error)
                }
                is AuthException -> customMessage ?: localizedString(context, R.string.behavior_network_authentication_failed)
                is PermissionException -> customMessage ?: localizedString(context, R.string.behavior_network_permission_denied)
                is NotFoundException -> customMessage ?: localizedString(context, R.string.behavior_network_not_found)
                is ParameterException -> customMessage ?: localizedString(context, R.string.behavior_network_invalid_input)
                is TimeoutException -> localizedString(context, R.string.behavior_network_timeout)
                is ParseException -> localizedString(context, R.string.behavior_network_parse_failed)
                is UnknownException -> localizedString(context, R.string.behavior_network_operation_failed)
            }
        }

        /**
         * The match is exact and case-sensitive, applied after trimming. Any other message returns
         * null, so resolution goes on to the subtype.
         */
        private fun resolveKnownServerMessage(context: Context, message: String): String? {
            val trimmed = message.trim()
            return when (trimmed) {
                "邮箱或密码不正确" -> localizedString(context, R.string.behavior_error_invalid_credentials)
                else -> null
            }
        }

        private fun isSpecificServerMessage(message: String): Boolean {
            // Locale.ROOT keeps the lowercasing the same on every device locale. For example, "
            // Not Found " becomes "not found", which is generic, so the result is false.
            val normalized = message.trim().lowercase(Locale.ROOT)
            if (normalized.isBlank()) return false
            // The set holds every default message of the subtypes that can show server text,
            // including the fallbacks used in fromHttpCode. Those defaults are therefore never
            // shown as if the server had written them. The set is built again on each call.
            val genericMessages = setOf(
                "authentication failed",
                "permission denied",
                "invalid request parameters",
                "resource not found",
                "server error",
                "internal server error",
                "bad request",
                "unauthorized",
                "forbidden",
                "not found",
                "conflict",
                "service unavailable",
                "bad gateway"
            )
            return normalized !in genericMessages
        }

        /**
         * Compares the code exactly against a fixed list. A null or unknown code returns null, so
         * the caller goes on to check the message.
         */
        private fun resolveKnownErrorCode(context: Context, errorCode: String?): String? {
            return when (errorCode) {
                "CURRENT_USER_BOUND_TO_OTHER_APPLE" -> localizedString(context, R.string.behavior_error_current_user_bound_to_other_apple)
                "APPLE_MEMBERSHIP_BOUND_TO_OTHER_USER" -> localizedString(context, R.string.behavior_error_apple_membership_bound_to_other_user)
                "DEVICE_BIND_LIMIT_EXCEEDED" -> localizedString(context, R.string.behavior_error_device_limit_exceeded)
                "NO_ACTIVE_APPLE_MEMBERSHIP" -> localizedString(context, R.string.behavior_error_no_active_apple_membership)
                "APPLE_API_HTTP_ERROR" -> localizedString(context, R.string.behavior_error_apple_api)
                else -> null
            }
        }
    }
}

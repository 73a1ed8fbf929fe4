/*
 * OkHttp interceptor, a Hilt singleton, that rebuilds each outgoing request before passing it down
 * the chain. It sets Accept-Language from the app locale and a bearer token read from
 * PreferenceManager on each call, unless AuthEndpointRules excludes the path. It adds fixed client
 * headers only for the background-removal paths. Language or authorization headers the caller
 * already set are kept.
 */
package com.torlenor.wardrobe.data.network

import android.content.Context

import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.localization.currentAppLocale

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import okhttp3.Interceptor
import okhttp3.Response

@Singleton
class AuthInterceptor @Inject constructor(
    @ApplicationContext private val context: Context,
    private val preferenceManager: PreferenceManager
) : Interceptor {

    companion object {
        private const val HEADER_AUTHORIZATION = "Authorization"
        private const val HEADER_ACCEPT_LANGUAGE = "Accept-Language"
        private const val API_KEY = "YOUR_API_KEY"
        private const val APP_SIGNATURE = "YOUR_APP_SIGNATURE"
        private const val APP_PLATFORM = "android"
        private const val USER_AGENT_VALUE = "WardrobeApp"
        private const val HEADER_API_KEY = "X-API-Key"
        private const val HEADER_APP_SIGNATURE = "X-App-Signature"
        private const val HEADER_APP_PLATFORM = "X-App-Platform"
        private const val HEADER_USER_AGENT = "User-Agent"
        
        private val API_KEY_ENDPOINTS = setOf(
            "/api/image/rembg",
            "/api/image/batch-rembg"
        )
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val path = originalRequest.url.encodedPath
        
        // Matches the two image paths and anything under them, such as /api/image/rembg/x, but not
        // /api/image/rembgx.
        val needsApiKey = API_KEY_ENDPOINTS.any { endpoint ->
            path == endpoint || path.startsWith("$endpoint/")
        }
        
        val requestBuilder = originalRequest.newBuilder()
        
        // Set only when the header is missing or blank, so a caller's language stays; the tag
        // comes from the app locale, for example en-US.
        if (originalRequest.header(HEADER_ACCEPT_LANGUAGE).isNullOrBlank()) {
            requestBuilder.header(HEADER_ACCEPT_LANGUAGE, currentAppLocale(context).toLanguageTag())
        }

        val shouldAttachAuth = AuthEndpointRules.shouldAttachAccessToken(path)
        // Read on every request, so a new or cleared token takes effect on the next call; a null
        // or blank token adds no header.
        val token = preferenceManager.accessToken?.trim().orEmpty()
        if (shouldAttachAuth &&
            token.isNotBlank() &&
            originalRequest.header(HEADER_AUTHORIZATION).isNullOrBlank()
        ) {
            requestBuilder.addHeader(HEADER_AUTHORIZATION, "Bearer $token")
        }
        
        if (needsApiKey) {
            requestBuilder
                .addHeader(HEADER_API_KEY, API_KEY)
                .addHeader(HEADER_APP_SIGNATURE, APP_SIGNATURE)
                .addHeader(HEADER_APP_PLATFORM, APP_PLATFORM)
                .addHeader(HEADER_USER_AGENT, USER_AGENT_VALUE)
        }
        
        return chain.proceed(requestBuilder.build())
    }
}

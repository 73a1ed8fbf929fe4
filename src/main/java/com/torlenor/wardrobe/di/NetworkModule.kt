package com.torlenor.wardrobe.di

import android.content.Context

import com.google.gson.Gson
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.network.ApiService
import com.torlenor.wardrobe.data.network.AuthEndpointRules
import com.torlenor.wardrobe.data.network.AuthInterceptor
import com.torlenor.wardrobe.data.network.AuthSessionManager

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import java.util.concurrent.TimeUnit

import javax.inject.Named
import javax.inject.Provider
import javax.inject.Singleton

import okhttp3.Authenticator
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 网络依赖注入模块
 *
 * The backend base URL is the string resource api_base_url, unless the system property
 * [API_BASE_URL_PROPERTY] is set (tests point it at a local server). It must end with "/".
 */
@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /**
     * Read once when the singleton URL is created; setting it later in the same process has no
     * effect.
     */
    const val API_BASE_URL_PROPERTY = "wardrobe.api.base_url"

    private const val TIMEOUT_SECONDS = 30L
    /**
     * Applied to read and write only; connecting still times out after 30 seconds.
     */
    private const val UPLOAD_TIMEOUT_SECONDS = 120L
    private const val HEADER_AUTHORIZATION = "Authorization"

    @Provides
    @Singleton
    fun provideGson(): Gson = Gson()

    @Provides
    @Singleton
    @Named("apiBaseUrl")
    fun provideApiBaseUrl(@ApplicationContext context: Context): String =
        System.getProperty(API_BASE_URL_PROPERTY)?.takeIf { it.isNotBlank() }
            ?: context.getString(R.string.api_base_url)

    /**
     * Backend client: AuthInterceptor adds the headers, and a 401 refreshes the access token once
     * and retries, or ends the local session.
     */
    @Provides
    @Singleton
    @Named("normal")
    fun provideOkHttpClient(
        authInterceptor: AuthInterceptor,
        authSessionManager: Provider<AuthSessionManager>
    ): OkHttpClient = backendClient(authInterceptor)
        .authenticator(tokenRefreshAuthenticator(authSessionManager))
        .build()

    @Provides
    @Singleton
    @Named("normal")
    fun provideApiService(
        @Named("apiBaseUrl") baseUrl: String,
        @Named("normal") client: OkHttpClient,
        gson: Gson
    ): ApiService = createApiService(baseUrl, client, gson)

    /**
     * Image uploads share the backend client with longer read and write timeouts.
     */
    @Provides
    @Singleton
    @Named("upload")
    fun provideUploadApiService(
        @Named("apiBaseUrl") baseUrl: String,
        @Named("normal") client: OkHttpClient,
        gson: Gson
    ): ApiService = createApiService(
        baseUrl,
        client.newBuilder()
            .readTimeout(UPLOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(UPLOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build(),
        gson
    )

    /**
     * Used only for token refresh; it has no authenticator, so a rejected refresh never starts
     * another one.
     */
    @Provides
    @Singleton
    @Named("authRefresh")
    fun provideAuthRefreshApiService(
        @Named("apiBaseUrl") baseUrl: String,
        authInterceptor: AuthInterceptor,
        gson: Gson
    ): ApiService = createApiService(baseUrl, backendClient(authInterceptor).build(), gson)

    /**
     * Object-storage uploads and signed downloads go to outside hosts, so no app headers or token
     * are attached.
     */
    @Provides
    @Singleton
    @Named("qiniuUpload")
    fun provideQiniuUploadClient(): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .readTimeout(UPLOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .writeTimeout(UPLOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .build()

    /**
     * Returns a builder so each caller can add an authenticator or not before building.
     */
    private fun backendClient(authInterceptor: AuthInterceptor): OkHttpClient.Builder = OkHttpClient.Builder()
        .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .addInterceptor(authInterceptor)

    /**
     * Every ApiService uses the same Gson instance, so its parsing rules match across clients.
     */
    private fun createApiService(baseUrl: String, client: OkHttpClient, gson: Gson): ApiService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()
        .create(ApiService::class.java)

    /**
     * OkHttp calls this for 401 responses; returning null hands the 401 back to the caller.
     */
    private fun tokenRefreshAuthenticator(authSessionManager: Provider<AuthSessionManager>) =
        Authenticator { _, response ->
            val request = response.request
            // The encoded path, without host or query, is what AuthEndpointRules and the session
            // manager see.
            val path = request.url.encodedPath
            // Null or blank when the request carried no Authorization header.
            val sentToken = request.header(HEADER_AUTHORIZATION)?.removePrefix("Bearer ")?.trim()
            // A request that was already retried with a fresh token is not refreshed again.
            if (sentToken.isNullOrBlank() || response.priorResponse != null || !AuthEndpointRules.shouldAttemptRefresh(path)) {
                // No retry here; the flag tells the session manager whether a token had been sent.
                authSessionManager.get().handleUnauthorizedResponse(path, !sentToken.isNullOrBlank())
                null
            } else {
                // Blocks the calling OkHttp thread; a null token means the refresh failed and the
                // 401 is returned.
                authSessionManager.get().refreshAccessTokenBlocking(sentToken)?.let { token ->
                    request.newBuilder().header(HEADER_AUTHORIZATION, "Bearer $token").build()
                }
            }
        }
}

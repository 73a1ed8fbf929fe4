/*
 * Keeps the stored login session usable by deciding when to refresh tokens and when to drop them.
 * restoreSessionIfNeeded and handleUnauthorizedResponse feed into refreshAccessTokenIfNeeded or
 * clearLocalSession. Refreshes run one at a time under a mutex, so concurrent callers reuse a
 * token that another caller already obtained. A successful refresh saves the new tokens and
 * re-arms the expiry notice. A rejected or impossible refresh wipes the login data, pending order
 * numbers and membership cache, and sends the expiry message once.
 */
package com.torlenor.wardrobe.data.network

import android.content.Context
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.network.models.RefreshTokenRequest
import com.torlenor.wardrobe.data.network.models.RefreshTokenResponse
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.data.repository.membership.MembershipStateProvider
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.manager.RefreshEventManager
import com.torlenor.wardrobe.utils.Logger
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Provider
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 认证会话管理器
 *
 * 统一处理 access refresh token 刷新、失效清理以及过期提示。
 */
@Singleton
class AuthSessionManager @Inject constructor(
    @param:Named("authRefresh") private val authRefreshApiService: ApiService,
    private val preferenceManager: PreferenceManager,
    private val refreshEventManager: RefreshEventManager,
    private val membershipStateProvider: Provider<MembershipStateProvider>,
    @param:ApplicationContext private val context: Context
) {

    /**
     * Held for the whole check-then-refresh sequence, so only one refresh request is in flight at
     * a time.
     */
    private val refreshMutex = Mutex()
    /**
     * Set when the expiry message is sent and cleared by saveTokenSession, so several failing
     * requests produce only one notice.
     */
    private var sessionExpiredNotified = false

    /**
     * 确保本地登录会话仍然有效。
     *
     * access token 仍有效时直接返回，否则在 refresh token 有效时尝试刷新。
     */
    suspend fun restoreSessionIfNeeded(): Boolean {
        val accessToken = preferenceManager.accessToken?.trim().orEmpty()
        // A non-blank token that isPreferenceManager does not report as expired ends the call
        // here, with no network request.
        if (accessToken.isNotBlank() && !preferenceManager.isAccessTokenExpired(0L)) {
            return true
        }

        // Without a usable refresh token nothing can be recovered, so any leftover tokens are
        // cleared.
        if (!preferenceManager.hasValidRefreshToken()) {
            clearSessionIfPersisted()
            return false
        }

        // Passing the current token as the failed one stops the refresh from returning that same
        // token early.
        return refreshAccessTokenIfNeeded(accessToken.takeIf { it.isNotBlank() }) != null
    }

    /**
     * 刷新 access token 并返回本地最新 token。
     *
     * @param failedAccessToken 发起本次请求时使用的旧 token，用于避免重复刷新。
     */
    suspend fun refreshAccessTokenIfNeeded(failedAccessToken: String? = null): String? {
        refreshMutex.withLock {
            val currentAccessToken = preferenceManager.accessToken?.trim().orEmpty()
            if (
                currentAccessToken.isNotBlank() &&
                !preferenceManager.isAccessTokenExpired(0L)
            ) {
                // If the caller's failed token differs from the stored valid one, another caller
                // has already refreshed. For example, failed "a" and stored "b" returns "b"
                // without a request.
                if (
                    failedAccessToken.isNullOrBlank() ||
                    currentAccessToken != failedAccessToken.trim()
                ) {
                    return currentAccessToken
                }
            }

            val refreshToken = preferenceManager.refreshToken?.trim().orEmpty()
            if (refreshToken.isBlank() || preferenceManager.isRefreshTokenExpired()) {
                clearLocalSession()
                return null
            }

            // A non-success response or an empty body clears the session. A thrown exception is
            // only logged and returns null, leaving the tokens in place.
            return try {
                val response = authRefreshApiService.refreshToken(
                    RefreshTokenRequest(refreshToken = refreshToken)
                )
                if (!response.isSuccessful) {
                    clearLocalSession()
                    return null
                }

                val body = response.body() ?: run {
                    clearLocalSession()
                    return null
                }
                saveTokenSession(body)
                body.accessToken
            } catch (e: CancellationException) {
                // Rethrown so that coroutine cancellation is not treated as a failed refresh.
                throw e
            } catch (e: Exception) {
                Logger.w("AuthSessionManager", "刷新 access token 失败", e)
                null
            }
        }
    }

    /**
     * 同步刷新 access token。
     */
    fun refreshAccessTokenBlocking(failedAccessToken: String? = null): String? = runBlocking {
        // Blocks the calling thread until the mutex is acquired and any refresh request finishes.
        refreshAccessTokenIfNeeded(failedAccessToken)
    }

    /**
     * 认证接口返回 401 时，按会话失效处理。
     */
    fun handleUnauthorizedResponse(path: String, hadAuthorizationHeader: Boolean) {
        if (!AuthEndpointRules.shouldAttemptRefresh(path)) {
            return
        }
        // A 401 on a request sent without a token clears state only if tokens are still stored.
        if (!hadAuthorizationHeader && !hasPersistedSessionState()) {
            return
        }
        clearLocalSession()
    }

    /**
     * 存在本地登录态时将其清理，不调用服务端退出接口。
     */
    fun clearSessionIfPersisted() {
        if (!hasPersistedSessionState()) {
            return
        }
        clearLocalSession()
    }

    private fun saveTokenSession(response: RefreshTokenResponse) {
        preferenceManager.updateToken(
            response.accessToken,
            response.refreshToken,
            response.accessExpiresInSeconds,
            response.refreshExpiresInSeconds
        )
        sessionExpiredNotified = false
    }

    /**
     * Synchronized because it is reached both inside the mutex and from non-suspending callers
     * such as handleUnauthorizedResponse.
     */
    @Synchronized
    private fun clearLocalSession() {
        membershipStateProvider.get().invalidateCache()
        preferenceManager.clearLoginInfo(true)
        preferenceManager.pendingWeChatOrderNo = null
        preferenceManager.pendingCloudCoinWeChatOrderNo = null
        if (!sessionExpiredNotified) {
            sessionExpiredNotified = true
            refreshEventManager.notifySessionExpired(
                localizedString(context, R.string.behavior_network_login_expired)
            )
        }
    }

    /**
     * Either token on its own counts as persisted state.
     */
    private fun hasPersistedSessionState(): Boolean {
        return !preferenceManager.accessToken.isNullOrBlank() ||
            !preferenceManager.refreshToken.isNullOrBlank()
    }
}

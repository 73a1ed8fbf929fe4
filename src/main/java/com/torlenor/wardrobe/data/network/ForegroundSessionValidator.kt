/*
 * Checks that a locally logged-in user is still accepted by the server by calling getCurrentUser
 * on a background IO scope, and discards the result here. If the local flag says logged out, it
 * clears any leftover tokens instead. Checks are throttled to one per three seconds, and an atomic
 * flag keeps at most one check running at a time.
 */
package com.torlenor.wardrobe.data.network

import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.data.repository.auth.AuthRepository
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 前台会话校验器
 *
 * 统一处理“本地认为在线、服务端其实已失效”的返回前台校验。
 */
@Singleton
class ForegroundSessionValidator @Inject constructor(
    private val preferenceManager: PreferenceManager,
    private val authRepository: AuthRepository,
    private val authSessionManager: AuthSessionManager
) {

    /**
     * SupervisorJob stops one failed check from cancelling the scope for later launches.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val validating = AtomicBoolean(false)
    @Volatile
    private var lastValidateAt: Long = 0L

    /**
     * 触发一次轻量前台校验。
     *
     * 仅在本地仍有登录态且距离上次校验超过最小间隔时执行。
     */
    fun validateIfNeeded() {
        if (!preferenceManager.isLoggedIn) {
            authSessionManager.clearSessionIfPersisted()
            return
        }

        val now = System.currentTimeMillis()
        if (now - lastValidateAt < MIN_VALIDATE_INTERVAL_MS) {
            return
        }
        // compareAndSet lets only one caller claim the running check; a concurrent caller returns
        // immediately.
        if (!validating.compareAndSet(false, true)) {
            return
        }

        // Set before the launch, so the three-second interval counts from when a check starts.
        lastValidateAt = now
        scope.launch {
            try {
                authRepository.getCurrentUser()
            } finally {
                // Reset in finally so that an exception or a cancellation still allows later
                // checks.
                validating.set(false)
            }
        }
    }

    companion object {
        private const val MIN_VALIDATE_INTERVAL_MS = 3_000L
    }
}

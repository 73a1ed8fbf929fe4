/*
 * Resolves the membership state either from the store membership service or from the server
 * repository, and caches it per account. getMembershipState first tries a cache read without the
 * lock. It then re-checks the cache under a mutex, fetches, and keeps the result only if the
 * account key did not change. The three volatile fields form one cache entry, and invalidateCache
 * clears them together.
 */
package com.torlenor.wardrobe.data.repository.membership

import android.content.Context
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.network.NetworkResult
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.localization.localizedString
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class MembershipStateProvider @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val membershipRepository: MembershipRepository,
    private val preferenceManager: PreferenceManager,
    private val storeMembershipService: StoreMembershipService
) {
    /**
     * Volatile so the unlocked fast path sees values written under the mutex by other coroutines.
     */
    @Volatile
    private var cachedState: MembershipState? = null

    /**
     * This is the monotonic time taken before the fetch started, so the TTL counts from that
     * point.
     */
    @Volatile
    private var cacheTimestampMs: Long = 0L
    /**
     * A cached state is served only while this equals the current account key.
     */
    @Volatile
    private var cachedOwnerKey: String? = null

    private val stateMutex = Mutex()

    /**
     * With forceRefresh set, both cache checks return null, so a fetch always runs.
     */
    suspend fun getMembershipState(forceRefresh: Boolean = false): MembershipState {
        // With no store management and no login, the server is not asked: the cache is dropped and
        // a logged-out state is returned without locking.
        if (!storeMembershipService.managesMembership && !preferenceManager.isLoggedIn) {
            invalidateCache()
            return MembershipState(status = MembershipStateStatus.LOGGED_OUT, isLoggedIn = false, isVip = false)
        }

        getValidCachedState(monotonicTimeMs(), forceRefresh, currentCacheOwnerKey())?.let {
            return it
        }

        return stateMutex.withLock {
            // Another caller may have refreshed the cache while we waited for the lock.
            val now = monotonicTimeMs()
            val ownerKey = currentCacheOwnerKey()
            getValidCachedState(now, forceRefresh, ownerKey)?.let {
                return@withLock it
            }

            val state = fetchMembershipState()
            // If there is no key or the account changed during the fetch, the result is returned
            // uncached and the old entry is dropped, so it cannot reach the new account.
            if (ownerKey != null && ownerKey == currentCacheOwnerKey()) {
                cacheState(state, now, ownerKey)
            } else {
                invalidateCache()
            }
            state
        }
    }

    fun invalidateCache() {
        cachedState = null
        cacheTimestampMs = 0L
        cachedOwnerKey = null
    }

    /**
     * Returns null if refresh is forced, the key is missing or different, nothing is cached, or
     * the entry has expired. A CHECK_FAILED entry stored at 5000 ms is still served at 14000 ms
     * (9000 ≤ 10000) but refetched at 15001 ms.
     */
    private fun getValidCachedState(now: Long, forceRefresh: Boolean, ownerKey: String?): MembershipState? {
        if (forceRefresh || ownerKey == null || cachedOwnerKey != ownerKey) return null
        val state = cachedState ?: return null
        val ttlMs = when (state.status) {
            MembershipStateStatus.VIP, MembershipStateStatus.NON_MEMBER -> SUCCESS_CACHE_TTL_MS
            MembershipStateStatus.CHECK_FAILED -> FAILURE_CACHE_TTL_MS
            // A zero TTL means a logged-out result, such as one from a 401, is never served from
            // the cache.
            MembershipStateStatus.LOGGED_OUT -> 0L
        }
        if (ttlMs <= 0L || now - cacheTimestampMs > ttlMs) return null
        return state
    }

    private fun cacheState(state: MembershipState, now: Long, ownerKey: String) {
        cachedState = state
        cacheTimestampMs = now
        cachedOwnerKey = ownerKey
    }

    /**
     * Store mode always yields a key, using a placeholder when there is no user id. Server mode
     * without a non-blank user id yields null, which turns caching off.
     */
    private fun currentCacheOwnerKey(): String? {
        val userId = preferenceManager.userId?.trim()?.takeIf { it.isNotEmpty() }
        return when {
            storeMembershipService.managesMembership -> STORE_CACHE_OWNER_PREFIX + (userId ?: LOGGED_OUT_STORE_OWNER)
            userId != null -> SERVER_CACHE_OWNER_PREFIX + userId
            else -> null
        }
    }

    /**
     * Uses nanoTime so that changes to the wall clock do not stretch or shorten cache lifetimes.
     */
    private fun monotonicTimeMs(): Long {
        return System.nanoTime() / 1_000_000L
    }

    private suspend fun fetchMembershipState(): MembershipState {
        if (storeMembershipService.managesMembership) {
            return fetchStoreMembershipState()
        }

        return when (val result = membershipRepository.getMembershipStatus()) {
            is NetworkResult.Success -> {
                val status = result.data
                MembershipState(
                    status = if (status.isVip) {
                        MembershipStateStatus.VIP
                    } else {
                        MembershipStateStatus.NON_MEMBER
                    },
                    isLoggedIn = true,
                    isVip = status.isVip,
                    isPermanent = status.isPermanent,
                    expireAt = status.expireAt,
                    sourceType = status.sourceType,
                    rawStatus = status
                )
            }
            is NetworkResult.Error -> {
                // A 401 is reported as logged out rather than as a failed check.
                if (result.code == 401) {
                    MembershipState(
                        status = MembershipStateStatus.LOGGED_OUT,
                        isLoggedIn = false,
                        isVip = false
                    )
                } else {
                    // Any other error counts as a failed check, and a blank message falls back to
                    // a localized text.
                    MembershipState(
                        status = MembershipStateStatus.CHECK_FAILED,
                        isLoggedIn = true,
                        isVip = false,
                        errorMessage = result.message.ifBlank {
                            context.localizedString(R.string.review_membership_state_check_failed)
                        }
                    )
                }
            }
            is NetworkResult.Loading -> MembershipState(
                status = MembershipStateStatus.CHECK_FAILED,
                isLoggedIn = true,
                isVip = false,
                errorMessage = context.localizedString(R.string.review_membership_state_check_in_progress)
            )
        }
    }

    /**
     * In store mode isLoggedIn is false for both outcomes, and sourceType is set only for a VIP
     * entitlement.
     */
    private suspend fun fetchStoreMembershipState(): MembershipState {
        return when (val result = storeMembershipService.refresh()) {
            is StoreMembershipRefreshResult.Success -> {
                val entitlement = result.entitlement
                MembershipState(
                    status = if (entitlement.isVip) {
                        MembershipStateStatus.VIP
                    } else {
                        MembershipStateStatus.NON_MEMBER
                    },
                    isLoggedIn = false,
                    isVip = entitlement.isVip,
                    isPermanent = entitlement.isPermanent,
                    expireAt = entitlement.expiryTime,
                    sourceType = if (entitlement.isVip) "GOOGLE_PLAY" else null
                )
            }

            is StoreMembershipRefreshResult.Failure -> MembershipState(
                status = MembershipStateStatus.CHECK_FAILED,
                isLoggedIn = false,
                isVip = false,
                errorMessage = result.message
            )
        }
    }

    companion object {
        /**
         * Failures expire after ten seconds instead of sixty, so they are retried sooner.
         */
        private const val SUCCESS_CACHE_TTL_MS = 60_000L
        private const val FAILURE_CACHE_TTL_MS = 10_000L
        private const val SERVER_CACHE_OWNER_PREFIX = "server:"
        private const val STORE_CACHE_OWNER_PREFIX = "store:"
        private const val LOGGED_OUT_STORE_OWNER = "logged_out"
    }
}

/*
 * Fetches this device's registration-reward eligibility from the server and keeps the last good
 * answer in memory for a limited time. getEligibility returns null at once when the distribution
 * channel lacks domestic account support. Otherwise it serves a fresh cached value unless forced,
 * or sends a request under a mutex using the client id and platform from DeviceIdentityManager.
 * invalidate bumps a generation counter, so a request already in flight cannot store its result
 * afterwards.
 */
package com.torlenor.wardrobe.data.repository.auth

import com.torlenor.wardrobe.data.network.ApiCallExecutor
import com.torlenor.wardrobe.data.network.ApiService
import com.torlenor.wardrobe.data.network.NetworkResult
import com.torlenor.wardrobe.data.network.models.RegistrationRewardEligibilityRequest
import com.torlenor.wardrobe.data.network.models.RegistrationRewardEligibilityResponse
import com.torlenor.wardrobe.utils.DistributionChannel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

@Singleton
class RegistrationRewardEligibilityRepository @Inject constructor(
    @param:Named("normal") private val apiService: ApiService,
    private val apiCallExecutor: ApiCallExecutor,
    private val deviceIdentityManager: DeviceIdentityManager
) {
    private data class CachedEligibility(
        val value: RegistrationRewardEligibilityResponse,
        val fetchedAtMillis: Long
    )

    companion object {
        /**
         * 15 × 60 × 1000 = 900,000 ms.
         */
        private const val CACHE_TTL_MILLIS = 15 * 60 * 1000L
    }

    /**
     * Volatile so the lock-free read in getEligibility sees values written by other threads.
     */
    @Volatile
    private var cachedEligibility: CachedEligibility? = null
    private val refreshMutex = Mutex()
    private val cacheGeneration = AtomicLong(0)

    fun invalidate() {
        // The generation is bumped before the cache is cleared, so a request finishing in between
        // fails the generation check and stores nothing.
        cacheGeneration.incrementAndGet()
        cachedEligibility = null
    }

    suspend fun getEligibility(forceRefresh: Boolean = false): RegistrationRewardEligibilityResponse? {
        if (!DistributionChannel.supportsDomesticAccount) {
            return null
        }
        if (!forceRefresh) {
            // Fast path without taking the lock.
            getFreshCachedEligibility()?.let { return it }
        }

        refreshMutex.withLock {
            if (!forceRefresh) {
                // This second check is needed because another caller may have filled the cache
                // while this one waited for the lock.
                getFreshCachedEligibility()?.let { return it }
            }
            // The generation is read before the request so any invalidate during the call can be
            // detected.
            val generation = cacheGeneration.get()
            val identity = deviceIdentityManager.getDeviceIdentity()
            return when (
                val result = apiCallExecutor.execute {
                    apiService.getRegistrationRewardEligibility(
                        RegistrationRewardEligibilityRequest(
                            clientId = identity.clientId,
                            platform = identity.platform,
                            distributionChannel = "china"
                        )
                    )
                }
            ) {
                is NetworkResult.Success<RegistrationRewardEligibilityResponse> -> {
                    // If invalidate ran during the request, the response is discarded: null is
                    // returned and nothing is cached.
                    if (cacheGeneration.get() != generation) {
                        null
                    } else {
                        result.data.also { value ->
                            cachedEligibility = CachedEligibility(value, System.currentTimeMillis())
                        }
                    }
                }
                is NetworkResult.Error,
                is NetworkResult.Loading -> {
                    // A failure clears the cache, so an older good value is not served after it.
                    cachedEligibility = null
                    null
                }
            }
        }
    }

    private fun getFreshCachedEligibility(): RegistrationRewardEligibilityResponse? {
        val cached = cachedEligibility ?: return null
        // The age must fall within 0..900,000 ms. If the value was fetched at 1,000,000 and it is
        // now 1,900,001, the age is 900,001, so the value is stale. A negative age, from a clock
        // moved backwards, is also treated as stale.
        return cached.value.takeIf { System.currentTimeMillis() - cached.fetchedAtMillis in 0..CACHE_TTL_MILLIS }
    }
}

/*
 * Gets a device Location for the weather lookup. getCurrentLocation first requires fine or coarse
 * location permission, then prefers the newest cached fix among the enabled providers. Only when
 * there is no cached fix does it ask the first non-passive enabled provider for one fresh fix
 * through LocationManagerCompat, with a 15-second timeout. A missing permission or a failed fix
 * ends in an IllegalStateException with a localized message.
 */
package com.torlenor.wardrobe.data.weather

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.CancellationSignal
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.localization.localizedString
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Device location for the weather lookup. The caller asks for the location permission first; this
 * only checks it.
 */
class WeatherLocationProvider @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * The newest last-known fix of any enabled provider, else one fresh fix within the timeout.
     */
    @SuppressLint("MissingPermission")
    suspend fun getCurrentLocation(): Location {
        if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) &&
            !hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
        ) {
            throw IllegalStateException(context.localizedString(R.string.behavior_weather_location_permission_required))
        }
        val manager = context.getSystemService(LocationManager::class.java)
        // With no LocationManager, the provider list is empty and the method ends in the failure
        // exception.
        val providers = manager?.getProviders(true).orEmpty()
        providers.mapNotNull { manager?.getLastKnownLocation(it) }
            .maxByOrNull { it.time }
            ?.let { return it }
        // The passive provider is skipped because it only receives fixes that other providers
        // request.
        val provider = providers.firstOrNull { it != LocationManager.PASSIVE_PROVIDER }
        val location = if (manager == null || provider == null) null else withTimeoutOrNull(LOCATION_TIMEOUT_MS) {
            suspendCancellableCoroutine<Location?> { continuation ->
                val signal = CancellationSignal()
                // Cancelling the coroutine, including on timeout, cancels the platform request
                // through the signal.
                continuation.invokeOnCancellation { signal.cancel() }
                // The result is delivered on the main thread's executor.
                LocationManagerCompat.getCurrentLocation(
                    manager,
                    provider,
                    signal,
                    ContextCompat.getMainExecutor(context),
                ) { continuation.resume(it) }
            }
        }
        // A null from the callback, a timeout, or no usable provider all lead to the failure
        // exception.
        return location
            ?: throw IllegalStateException(context.localizedString(R.string.behavior_weather_fetch_failed))
    }

    private fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    private companion object {
        const val LOCATION_TIMEOUT_MS = 15_000L
    }
}

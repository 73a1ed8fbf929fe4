/*
 * Wraps the QWeather SDK so that city lookup, seven-day forecasts and historical weather can each
 * be fetched with one suspending call. Each public method first checks that the configuration is
 * complete and builds a request in the app's current language. It then runs the SDK's callback
 * call through request and rejects any response code other than "200". Finally it maps the result
 * into QWeatherDailyForecast values. The SDK instance is built on first use and kept for later
 * calls.
 */
package com.torlenor.wardrobe.data.weather

import android.content.Context
import com.qweather.sdk.Callback
import com.qweather.sdk.JWTGenerator
import com.qweather.sdk.QWeather
import com.qweather.sdk.basic.Lang
import com.qweather.sdk.parameter.geo.GeoCityLookupParameter
import com.qweather.sdk.parameter.historical.HistoricalWeatherParameter
import com.qweather.sdk.parameter.weather.WeatherParameter
import com.qweather.sdk.response.error.ErrorResponse
import com.qweather.sdk.response.geo.GeoCityLookupResponse
import com.qweather.sdk.response.historical.HistoricalWeatherResponse
import com.qweather.sdk.response.weather.WeatherDailyResponse
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.localization.currentAppLocale
import com.torlenor.wardrobe.localization.localizedString
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

@Singleton
class QWeatherClient @Inject constructor(
    @ApplicationContext private val context: Context,
    private val config: QWeatherConfig,
) {
    /**
     * Filled by getQWeather on its first call and reused afterwards.
     */
    private var qWeather: QWeather? = null

    /**
     * Returns the ID of the first match for a free-text location. Other calls in this class take
     * such an ID as their location.
     */
    internal suspend fun lookupLocationId(location: String): String {
        ensureConfigured()
        val parameter = GeoCityLookupParameter(location)
            .number(1)
            .lang(currentWeatherLanguage())
        val response = request<GeoCityLookupResponse> { callback ->
            getQWeather().geoCityLookup(parameter, callback)
        }
        ensureSuccessful(response.code)
        // A null or empty match list, or a blank ID, ends in the same localized failure as a bad
        // response code.
        return (response.location ?: emptyList())
            .firstOrNull()
            ?.id
            ?.takeIf { it.isNotBlank() }
            ?: throw IllegalStateException(localizedString(context, R.string.behavior_weather_fetch_failed))
    }

    internal suspend fun fetchSevenDayForecast(location: String): List<QWeatherDailyForecast> {
        ensureConfigured()
        val parameter = WeatherParameter(location)
            .lang(currentWeatherLanguage())
            .unit(com.qweather.sdk.basic.Unit.METRIC)
        val response = request<WeatherDailyResponse> { callback ->
            getQWeather().weather7d(parameter, callback)
        }
        ensureSuccessful(response.code)
        // A null daily list yields an empty forecast list rather than an error.
        return (response.daily ?: emptyList()).map { daily ->
            QWeatherDailyForecast(
                date = daily.fxDate,
                textDay = daily.textDay,
                tempMin = daily.tempMin,
                tempMax = daily.tempMax,
                iconDay = daily.iconDay,
            )
        }
    }

    internal suspend fun fetchHistoricalWeather(locationId: String, date: String): QWeatherDailyForecast {
        ensureConfigured()
        val parameter = HistoricalWeatherParameter(locationId, date)
            .unit(com.qweather.sdk.basic.Unit.METRIC)
        parameter.lang(currentWeatherLanguage())
        val response = request<HistoricalWeatherResponse> { callback ->
            getQWeather().historicalWeather(parameter, callback)
        }
        ensureSuccessful(response.code)
        // Temperatures come from the daily summary. Text and icon come from a single hourly entry
        // chosen below.
        val daily = response.weatherDaily
            ?: throw IllegalStateException(localizedString(context, R.string.behavior_weather_fetch_failed))
        val hourly = response.weatherHourly.orEmpty()
        // Icon and text come from the midday hour, or the first hour if that is missing.
        val hour = hourly.getOrNull(HISTORICAL_MIDDAY_HOUR_INDEX) ?: hourly.firstOrNull()
        return QWeatherDailyForecast(
            date = daily.date,
            textDay = hour?.text,
            tempMin = daily.tempMin,
            tempMax = daily.tempMax,
            iconDay = hour?.icon,
        )
    }

    /**
     * Turns the SDK's three-way callback into a suspend result. A success resumes with the
     * response. A failure becomes an IllegalStateException carrying the server's message. A thrown
     * exception is passed through unchanged.
     */
    private suspend fun <T> request(call: (Callback<T>) -> Unit): T =
        suspendCancellableCoroutine { continuation ->
            call(object : Callback<T> {
                override fun onSuccess(response: T) {
                    // The isActive check drops any callback that arrives after the coroutine was
                    // cancelled or already resumed. Resuming a continuation twice would throw.
                    if (continuation.isActive) {
                        continuation.resume(response)
                    }
                }

                override fun onFailure(errorResponse: ErrorResponse) {
                    if (continuation.isActive) {
                        continuation.resumeWithException(
                            IllegalStateException(errorResponse.toWeatherErrorMessage())
                        )
                    }
                }

                override fun onException(e: Throwable) {
                    if (continuation.isActive) {
                        continuation.resumeWithException(e)
                    }
                }
            })
        }

    /**
     * Each public method calls ensureConfigured before reaching this. The JWT generator is
     * therefore built only from non-blank config values.
     */
    private fun getQWeather(): QWeather = qWeather ?: run {
        val tokenGenerator = JWTGenerator(
            config.sdkPrivateKey,
            config.projectId,
            config.keyId,
        )
        QWeather.getInstance(context, config.sdkHost)
            .setTokenGenerator(tokenGenerator)
            .setLogEnable(false)
            .also { qWeather = it }
    }

    private fun ensureConfigured() {
        if (!config.isConfigured) {
            throw IllegalStateException(localizedString(context, R.string.behavior_weather_service_not_configured))
        }
    }

    private fun ensureSuccessful(code: String?) {
        // A null code also fails. "200" passes, while "204" or "404" throws the generic localized
        // message.
        if (code != QWEATHER_SUCCESS_CODE) {
            throw IllegalStateException(localizedString(context, R.string.behavior_weather_fetch_failed))
        }
    }

    /**
     * Uses the error's detail first, then its title, and treats blank strings as missing. If both
     * are absent, or there is no error object, the localized generic failure text is used.
     */
    private fun ErrorResponse.toWeatherErrorMessage(): String = error?.let { error ->
        error.detail?.takeIf { it.isNotBlank() }
            ?: error.title?.takeIf { it.isNotBlank() }
    } ?: localizedString(context, R.string.behavior_weather_fetch_failed)

    private fun currentWeatherLanguage(): Lang =
        qWeatherLanguageForLocale(currentAppLocale(context))

    private companion object {
        const val QWEATHER_SUCCESS_CODE = "200"
        const val HISTORICAL_MIDDAY_HOUR_INDEX = 11
    }
}

/**
 * Maps a locale to an SDK language. Any language without its own branch falls back to English, so
 * "ko" gives Lang.EN.
 */
internal fun qWeatherLanguageForLocale(locale: Locale): Lang {
    val language = locale.language.lowercase()
    return when {
        language == "en" -> Lang.EN
        language == "ja" -> Lang.JA
        language == "fr" -> Lang.FR
        language == "de" -> Lang.DE
        language == "es" -> Lang.ES
        language == "ru" -> Lang.RU
        // This traditional-Chinese check must come before the plain "zh" branch. For example,
        // zh-TW or zh-Hant-CN gives ZH_HANT, while zh-CN or bare zh falls through to ZH_HANS.
        language == "zh" && (
            locale.script.equals("Hant", ignoreCase = true) ||
                locale.country.equals("TW", ignoreCase = true) ||
                locale.country.equals("HK", ignoreCase = true) ||
                locale.country.equals("MO", ignoreCase = true)
            ) -> Lang.ZH_HANT
        language == "zh" -> Lang.ZH_HANS
        else -> Lang.EN
    }
}

/*
 * Keeps one weather entry per date, stored either under the current wardrobe or under a shared
 * pool whose wardrobe ID is 0, depending on the sharing preference. Reads pick the scope from that
 * preference, and shared reads fall back to entries from any wardrobe. Every write resolves the
 * scope through getActiveWeatherWardrobeId, merges with any row already stored for that date and
 * removes duplicates. Turning sharing on or off copies rows between scopes inside a Room
 * transaction before the preference is changed. Fetching builds a coordinate query and picks the
 * historical or forecast path by comparing the date with today.
 */
package com.torlenor.wardrobe.data.repository

import android.content.Context
import androidx.room.withTransaction
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.dao.WardrobeDao
import com.torlenor.wardrobe.data.dao.WeatherInfoDao
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.model.WeatherInfoModel
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.data.weather.QWeatherClient
import com.torlenor.wardrobe.data.weather.QWeatherDailyForecast
import com.torlenor.wardrobe.data.weather.WeatherConditionKey
import com.torlenor.wardrobe.data.weather.WeatherLocationProvider
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.manager.WardrobeManager
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class WeatherRepository @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val database: WardrobeDatabase,
    private val weatherInfoDao: WeatherInfoDao,
    private val wardrobeDao: WardrobeDao,
    private val wardrobeManager: WardrobeManager,
    private val preferenceManager: PreferenceManager,
    private val qWeatherClient: QWeatherClient,
    private val weatherLocationProvider: WeatherLocationProvider,
) {
    suspend fun getWeatherByDate(date: String): DataResult<WeatherInfoModel?> = safeCall {
        if (!preferenceManager.isWeatherSharingEnabled) {
            weatherInfoDao.getByWardrobeAndDate(wardrobeManager.getCurrentWardrobeID(), date)
        } else {
            // In shared mode the shared-pool row for the date is preferred, and getByDate supplies
            // a row from any scope only when the pool has none.
            weatherInfoDao.getByWardrobeAndDate(SHARED_WEATHER_WARDROBE_ID, date)
                ?: weatherInfoDao.getByDate(date)
        }
    }

    suspend fun getWeatherMapInRange(
        startDate: String,
        endDate: String,
    ): DataResult<Map<String, WeatherInfoModel>> = safeCall {
        if (!preferenceManager.isWeatherSharingEnabled) {
            weatherInfoDao.getByWardrobeAndDateRange(
                wardrobeManager.getCurrentWardrobeID(),
                startDate,
                endDate,
            ).distinctByDate()
        } else {
            // Map plus keeps the right-hand value on key clashes, so if fallback maps 2024-05-01
            // to A and shared maps it to B, the result maps it to B.
            val fallback = weatherInfoDao.getByDateRange(startDate, endDate).distinctByDate()
            val shared = weatherInfoDao.getByWardrobeAndDateRange(
                SHARED_WEATHER_WARDROBE_ID,
                startDate,
                endDate,
            ).distinctByDate()
            // Shared entries win over any other entry for the same date.
            fallback + shared
        }
    }

    suspend fun saveWeather(weather: WeatherInfoModel): DataResult<WeatherInfoModel> = safeCall {
        upsertWeather(weather)
    }

    suspend fun saveWeatherWithForecasts(
        weather: WeatherInfoModel,
        forecastWeather: List<WeatherInfoModel>,
    ): DataResult<WeatherSaveResult> = safeCall {
        // The transaction makes the current day and its forecasts commit or fail as one unit.
        database.withTransaction {
            val currentDaySaved = upsertWeather(weather)
            val currentDate = currentDaySaved.date
            // The forecast for the day just saved is skipped so it cannot replace it. Other days
            // are written only when no row exists, so savedForecast may hold rows that were
            // already stored. Forecasts with blank dates come back as null and are dropped.
            val savedForecast = forecastWeather.mapNotNull { forecast ->
                if (forecast.date == currentDate) {
                    null
                } else {
                    saveFetchedWeather(forecast, overwriteExisting = false)
                }
            }
            WeatherSaveResult(
                currentDaySaved = currentDaySaved,
                savedForecast = savedForecast,
            )
        }
    }

    /**
     * Throws when the date is blank. A row matched by ID only counts if it belongs to the active
     * scope. A row matched by date takes priority over one matched by ID.
     */
    private suspend fun upsertWeather(weather: WeatherInfoModel): WeatherInfoModel {
        val normalizedDate = weather.date?.takeIf { it.isNotBlank() } ?: throw IllegalArgumentException("日期不能为空")
        val storageWardrobeId = getActiveWeatherWardrobeId()
        val currentUserId = wardrobeManager.getCurrentUserID()
        val existingById = if (weather.ID > 0) {
            weatherInfoDao.getById(weather.ID)?.takeIf { it.wardrobeID == storageWardrobeId }
        } else null
        val existingByDate = weatherInfoDao.getByWardrobeAndDate(storageWardrobeId, normalizedDate)
        val mergedWeather = weather.copy().apply {
            if (existingByDate != null) {
                ID = existingByDate.ID
                createDate = existingByDate.createDate
            } else if (existingById != null) {
                ID = existingById.ID
                createDate = existingById.createDate
            }
            wardrobeID = storageWardrobeId
            userID = currentUserId
        }
        // Example: the incoming model has ID 5 and date D, row 5 is stored for date C, and row 9
        // is stored for D. The merged model takes ID 9, row 9 is updated, other rows for D are
        // deleted, and row 5 is deleted, so the entry moves from C to D.
        if (existingByDate == null) {
            if (existingById != null) {
                weatherInfoDao.update(mergedWeather)
            } else {
                // insert returns the new row ID, which is written back so the returned model
                // matches the stored row.
                mergedWeather.ID = weatherInfoDao.insert(mergedWeather)
            }
        } else {
            weatherInfoDao.update(mergedWeather)
            weatherInfoDao.deleteDuplicatesByWardrobeAndDate(
                wardrobeId = storageWardrobeId,
                date = normalizedDate,
                keepId = mergedWeather.ID,
            )
            if (existingById != null && existingById.ID != existingByDate.ID) {
                weatherInfoDao.delete(existingById)
            }
        }
        return mergedWeather
    }

    suspend fun deleteWeatherByDate(date: String): DataResult<Unit> = safeCall {
        weatherInfoDao.deleteByWardrobeAndDate(getActiveWeatherWardrobeId(), date)
    }

    suspend fun setWeatherSharingEnabled(enabled: Boolean): DataResult<Unit> = safeCall {
        // Nothing is copied when the requested state is already set, so toggling twice in the same
        // direction does not duplicate rows.
        if (preferenceManager.isWeatherSharingEnabled == enabled) {
            return@safeCall
        }
        if (enabled) {
            // Enabling replaces the shared pool with the current wardrobe's entries. Disabling
            // gives each wardrobe a copy of shared entries for dates it lacks.
            database.withTransaction {
                copyCurrentWardrobeWeatherToSharedPool()
            }
        } else {
            database.withTransaction {
                copySharedWeatherToAllWardrobes()
            }
        }
        // The preference changes only after the copy finishes, so an exception during the copy
        // leaves the old setting in place.
        preferenceManager.isWeatherSharingEnabled = enabled
    }

    suspend fun fetchCurrentLocationWeather(dateString: String): DataResult<FetchedWeatherResult> = safeCall {
        val targetDate = LocalDate.parse(dateString, DATE_FORMATTER)
        val location = weatherLocationProvider.getCurrentLocation()
        // Locale.US keeps the decimal point regardless of device locale. Longitude comes first,
        // rounded to two places, so longitude 116.4040 and latitude 39.9151 give "116.40,39.92".
        val locationQuery = String.format(Locale.US, "%.2f,%.2f", location.longitude, location.latitude)
        // Past dates take the historical path. Today and later dates take the forecast path.
        if (targetDate.isBefore(LocalDate.now())) {
            fetchHistoricalWeather(targetDate, locationQuery)
        } else {
            fetchForecastWeather(targetDate, locationQuery)
        }
    }

    private suspend fun fetchForecastWeather(
        targetDate: LocalDate,
        location: String,
    ): FetchedWeatherResult {
        // Throws for targets more than six days ahead. Forecast entries with blank dates are
        // dropped, and the target day is returned separately from the other days.
        validateForecastDate(targetDate)
        val fetchedWeather = qWeatherClient.fetchSevenDayForecast(location)
            .mapNotNull { forecast -> forecast.date?.takeIf { it.isNotBlank() }?.let { date -> forecast.toWeatherInfoModel(date) } }
        val targetDateKey = targetDate.format(DATE_FORMATTER)
        val selectedWeather = fetchedWeather.firstOrNull { it.date == targetDateKey }
            ?: throw IllegalStateException(context.localizedString(R.string.behavior_weather_forecast_range_unsupported))
        return FetchedWeatherResult(
            selectedWeather,
            fetchedWeather.filterNot { it.date == targetDateKey },
        )
    }

    private suspend fun fetchHistoricalWeather(
        targetDate: LocalDate,
        location: String,
    ): FetchedWeatherResult {
        // Throws for targets more than ten days back. History is requested by location ID and a
        // compact date such as 20240501, but it is stored under the ISO key 2024-05-01.
        validateHistoricalDate(targetDate)
        val locationId = qWeatherClient.lookupLocationId(location)
        val dateKey = targetDate.format(DATE_FORMATTER)
        val historicalWeather = qWeatherClient.fetchHistoricalWeather(
            locationId = locationId,
            date = targetDate.format(DateTimeFormatter.BASIC_ISO_DATE),
        ).toWeatherInfoModel(dateKey)
        return FetchedWeatherResult(
            historicalWeather,
        )
    }

    private suspend fun saveFetchedWeather(
        weather: WeatherInfoModel,
        overwriteExisting: Boolean,
    ): WeatherInfoModel? {
        // Returns null for a blank date. When overwriteExisting is false and a row already exists,
        // that row is returned untouched.
        val normalizedDate = weather.date?.takeIf(String::isNotBlank) ?: return null
        val storageWardrobeId = getActiveWeatherWardrobeId()
        val currentUserId = wardrobeManager.getCurrentUserID()
        val existing = weatherInfoDao.getByWardrobeAndDate(storageWardrobeId, normalizedDate)
        if (existing != null && !overwriteExisting) {
            return existing
        }
        val preparedWeather = weather.copy().apply {
            wardrobeID = storageWardrobeId
            userID = currentUserId
            if (existing != null) {
                ID = existing.ID
                createDate = existing.createDate
            }
        }
        return if (existing == null) {
            preparedWeather.apply {
                ID = weatherInfoDao.insert(this)
            }
        } else {
            weatherInfoDao.update(preparedWeather)
            weatherInfoDao.deleteDuplicatesByWardrobeAndDate(
                wardrobeId = storageWardrobeId,
                date = normalizedDate,
                keepId = preparedWeather.ID,
            )
            preparedWeather
        }
    }

    /**
     * The shared list is already deduplicated by date, so each wardrobe gets at most one inserted
     * row per date, and only where it has none.
     */
    private suspend fun copySharedWeatherToAllWardrobes() {
        val sharedWeatherList = getSharedCopySource()
        if (sharedWeatherList.isEmpty()) {
            return
        }
        val currentUserId = wardrobeManager.getCurrentUserID()
        wardrobeDao.getAll()
            .filter { it.ID > 0 }
            .forEach { wardrobe ->
                sharedWeatherList.forEach { sharedWeather ->
                    val normalizedDate = sharedWeather.date?.takeIf(String::isNotBlank) ?: return@forEach
                    val existing = weatherInfoDao.getByWardrobeAndDate(wardrobe.ID, normalizedDate)
                    if (existing == null) {
                        weatherInfoDao.insert(
                            sharedWeather.copyForScope(
                                wardrobeId = wardrobe.ID,
                                userId = currentUserId,
                            ),
                        )
                    }
                }
            }
    }

    private suspend fun copyCurrentWardrobeWeatherToSharedPool() {
        val currentWardrobeId = wardrobeManager.getCurrentWardrobeID()
        val currentUserId = wardrobeManager.getCurrentUserID()
        // Only the first row for each date survives deduplication.
        val sourceWeather = weatherInfoDao.getByWardrobeID(currentWardrobeId)
            .distinctWeatherListByDate()
        // The pool is cleared first, so it ends up holding exactly the current wardrobe's dates.
        weatherInfoDao.deleteByWardrobeID(SHARED_WEATHER_WARDROBE_ID)
        sourceWeather.forEach { weather ->
            weatherInfoDao.insert(
                weather.copyForScope(
                    wardrobeId = SHARED_WEATHER_WARDROBE_ID,
                    userId = currentUserId,
                ),
            )
        }
    }

    private suspend fun getSharedCopySource(): List<WeatherInfoModel> {
        val sharedWeather = weatherInfoDao.getByWardrobeID(SHARED_WEATHER_WARDROBE_ID)
            .distinctWeatherListByDate()
        // A non-empty pool is used as it is. An empty pool means every stored row is a candidate,
        // again keeping the first row for each date.
        if (sharedWeather.isNotEmpty()) {
            return sharedWeather
        }
        // The shared pool is empty, so fall back to every stored entry.
        return weatherInfoDao.getAllOrdered().distinctWeatherListByDate()
    }

    private fun getActiveWeatherWardrobeId(): Long =
        if (preferenceManager.isWeatherSharingEnabled) SHARED_WEATHER_WARDROBE_ID else wardrobeManager.getCurrentWardrobeID()

    /**
     * toMap keeps the last model for a repeated date, and null or blank dates are dropped.
     */
    private fun List<WeatherInfoModel>.distinctByDate(): Map<String, WeatherInfoModel> =
        mapNotNull { model -> model.date?.takeIf(String::isNotBlank)?.let { it to model } }
            .toMap()

    private fun List<WeatherInfoModel>.distinctWeatherListByDate(): List<WeatherInfoModel> {
        // add returns false for a date already seen, so the filter keeps the first model for each
        // date in list order.
        val seenDates = linkedSetOf<String>()
        return filter { model ->
            val date = model.date?.takeIf(String::isNotBlank) ?: return@filter false
            seenDates.add(date)
        }
    }

    private fun WeatherInfoModel.copyForScope(
        wardrobeId: Long,
        userId: Long,
    ): WeatherInfoModel = copy().apply {
        // The ID is reset so the inserted copy is stored as a new row and does not reuse the
        // source row's ID.
        ID = 0
        wardrobeID = wardrobeId
        userID = userId
    }

    /**
     * A missing or non-numeric temperature becomes 0f. The condition uses the stable key when one
     * is found and otherwise falls back to the raw day text.
     */
    private fun QWeatherDailyForecast.toWeatherInfoModel(dateKey: String): WeatherInfoModel {
        return WeatherInfoModel(
            date = dateKey,
            lowTemp = tempMin?.toFloatOrNull() ?: 0f,
            highTemp = tempMax?.toFloatOrNull() ?: 0f,
            symbolName = iconDay,
            condition = WeatherConditionKey.stableValue(symbolName = iconDay, condition = textDay) ?: textDay,
        )
    }

    private fun validateForecastDate(targetDate: LocalDate) {
        val today = LocalDate.now()
        // DAYS.between(today, target) above 6 is rejected, so with today as 2024-05-01 the last
        // accepted date is 2024-05-07.
        if (ChronoUnit.DAYS.between(today, targetDate) > MAX_FORECAST_DISTANCE_DAYS) {
            throw IllegalStateException(context.localizedString(R.string.behavior_weather_forecast_range_unsupported))
        }
    }

    private fun validateHistoricalDate(targetDate: LocalDate) {
        val today = LocalDate.now()
        // Counted backwards from today, so with today as 2024-05-11 the earliest accepted date is
        // 2024-05-01.
        if (ChronoUnit.DAYS.between(targetDate, today) > MAX_HISTORICAL_DISTANCE_DAYS) {
            throw IllegalStateException(context.localizedString(R.string.behavior_weather_history_range_unsupported))
        }
    }

    private companion object {
        /**
         * Wardrobe ID reserved for the shared pool. The copy to all wardrobes relies on real
         * wardrobes having IDs above zero.
         */
        const val SHARED_WEATHER_WARDROBE_ID = 0L
        const val MAX_FORECAST_DISTANCE_DAYS = 6L
        const val MAX_HISTORICAL_DISTANCE_DAYS = 10L
        val DATE_FORMATTER: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE
    }
}

package com.torlenor.wardrobe.di

import android.content.Context

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.weather.QWeatherConfig

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

/**
 * QWeather credentials come from string resources, which are empty unless the build configures
 * them; each is replaced by its system property (wardrobe.qweather.host, .project_id, .key_id,
 * .private_key) when that is set, so a run can point the client at a local stand-in. An empty
 * config makes QWeatherClient report the service as not configured.
 */
@Module
@InstallIn(SingletonComponent::class)
object WeatherModule {

    /**
     * Prefix of the system properties that override each QWeather resource, for example
     * wardrobe.qweather.key_id.
     */
    const val PROPERTY_PREFIX = "wardrobe.qweather."

    /**
     * This is a singleton, so the properties are read once, at first injection. Setting one later
     * does not change the config.
     */
    @Provides
    @Singleton
    fun provideQWeatherConfig(@ApplicationContext context: Context): QWeatherConfig = QWeatherConfig(
        host = setting(context, "host", R.string.qweather_host),
        projectId = setting(context, "project_id", R.string.qweather_project_id),
        keyId = setting(context, "key_id", R.string.qweather_key_id),
        privateKey = setting(context, "private_key", R.string.qweather_private_key),
    )

    /**
     * A property that is blank or only spaces counts as unset, so the value falls back to the
     * string resource.
     */
    private fun setting(context: Context, name: String, resId: Int): String =
        System.getProperty(PROPERTY_PREFIX + name)?.takeIf { it.isNotBlank() } ?: context.getString(resId)
}

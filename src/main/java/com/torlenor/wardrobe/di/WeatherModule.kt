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
 * them; an empty config makes QWeatherClient report the service as not configured.
 */
@Module
@InstallIn(SingletonComponent::class)
object WeatherModule {

    @Provides
    @Singleton
    fun provideQWeatherConfig(@ApplicationContext context: Context): QWeatherConfig = QWeatherConfig(
        host = context.getString(R.string.qweather_host),
        projectId = context.getString(R.string.qweather_project_id),
        keyId = context.getString(R.string.qweather_key_id),
        privateKey = context.getString(R.string.qweather_private_key),
    )
}

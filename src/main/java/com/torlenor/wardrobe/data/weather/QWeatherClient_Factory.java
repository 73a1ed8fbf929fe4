/*
 * Creates QWeatherClient instances for a Dagger graph. Each get() call resolves a Context provider
 * and a QWeatherConfig provider and passes both values to newInstance, which calls the
 * QWeatherClient constructor. create only stores the providers, so nothing is resolved until get()
 * runs.
 */
package com.torlenor.wardrobe.data.weather;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class QWeatherClient_Factory implements Factory<QWeatherClient> {
  private final Provider<Context> contextProvider;

  private final Provider<QWeatherConfig> configProvider;

  public QWeatherClient_Factory(Provider<Context> contextProvider,
      Provider<QWeatherConfig> configProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
  }

  @Override
  public QWeatherClient get() {
    return newInstance(contextProvider.get(), configProvider.get());
  }

  public static QWeatherClient_Factory create(Provider<Context> contextProvider,
      Provider<QWeatherConfig> configProvider) {
    return new QWeatherClient_Factory(contextProvider, configProvider);
  }

  public static QWeatherClient newInstance(Context context, QWeatherConfig config) {
    return new QWeatherClient(context, config);
  }
}

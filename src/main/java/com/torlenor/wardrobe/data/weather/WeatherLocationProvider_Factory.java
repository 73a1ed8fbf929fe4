/*
 * Creates WeatherLocationProvider instances for a Dagger graph. Each get() resolves the Context
 * provider and passes that Context to the constructor through newInstance, so every call yields a
 * new object.
 */
package com.torlenor.wardrobe.data.weather;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WeatherLocationProvider_Factory implements Factory<WeatherLocationProvider> {
  private final Provider<Context> contextProvider;

  public WeatherLocationProvider_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public WeatherLocationProvider get() {
    return newInstance(contextProvider.get());
  }

  public static WeatherLocationProvider_Factory create(Provider<Context> contextProvider) {
    return new WeatherLocationProvider_Factory(contextProvider);
  }

  /**
   * Can be called directly with a Context that is already at hand, with no provider involved.
   */
  public static WeatherLocationProvider newInstance(Context context) {
    return new WeatherLocationProvider(context);
  }
}

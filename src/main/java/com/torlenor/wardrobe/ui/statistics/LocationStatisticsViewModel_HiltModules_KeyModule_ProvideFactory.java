/*
 * Presents KeyModule.provide() as a Factory<Boolean>, so get() always yields a boxed true;
 * create() returns a single shared factory.
 */
package com.torlenor.wardrobe.ui.statistics;

import dagger.internal.Factory;

public final class LocationStatisticsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LocationStatisticsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LocationStatisticsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is built when create() first loads this holder class, and JVM class initialization
   * runs only once.
   */
  private static final class InstanceHolder {
    private static final LocationStatisticsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LocationStatisticsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

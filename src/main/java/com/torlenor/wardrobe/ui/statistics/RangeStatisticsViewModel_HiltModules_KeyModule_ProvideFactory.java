/*
 * Wraps RangeStatisticsViewModel_HiltModules.KeyModule.provide() as a Dagger Factory<Boolean>.
 * create() always returns the single instance from a nested holder, which the JVM initializes on
 * first access. get() returns the boxed true.
 */
package com.torlenor.wardrobe.ui.statistics;

import dagger.internal.Factory;

public final class RangeStatisticsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static RangeStatisticsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return RangeStatisticsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final RangeStatisticsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RangeStatisticsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

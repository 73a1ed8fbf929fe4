/*
 * Wraps SizeStatisticsViewModel_HiltModules.KeyModule.provide() as a Dagger Factory<Boolean>.
 * create() always returns the one instance kept in a nested holder, which the JVM initializes on
 * first access. get() returns the boxed true.
 */
package com.torlenor.wardrobe.ui.statistics;

import dagger.internal.Factory;

public final class SizeStatisticsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SizeStatisticsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SizeStatisticsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final SizeStatisticsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SizeStatisticsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

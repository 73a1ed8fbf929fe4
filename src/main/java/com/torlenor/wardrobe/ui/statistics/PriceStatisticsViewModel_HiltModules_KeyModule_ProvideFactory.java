/*
 * Exposes KeyModule.provide() as a Factory<Boolean>, so get() always yields a boxed true; create()
 * returns one shared instance.
 */
package com.torlenor.wardrobe.ui.statistics;

import dagger.internal.Factory;

public final class PriceStatisticsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PriceStatisticsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PriceStatisticsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is constructed on the first create() call, and JVM class initialization guarantees
   * this happens once.
   */
  private static final class InstanceHolder {
    private static final PriceStatisticsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PriceStatisticsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

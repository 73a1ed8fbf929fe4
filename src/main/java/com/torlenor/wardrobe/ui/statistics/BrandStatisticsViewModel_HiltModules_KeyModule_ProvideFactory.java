/*
 * Exposes KeyModule.provide() as a Factory<Boolean>, so get() always yields true, boxed; create()
 * returns one shared instance.
 */
package com.torlenor.wardrobe.ui.statistics;

import dagger.internal.Factory;

public final class BrandStatisticsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BrandStatisticsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BrandStatisticsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is built when create() first touches this holder, and JVM class initialization runs
   * that only once.
   */
  private static final class InstanceHolder {
    private static final BrandStatisticsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BrandStatisticsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

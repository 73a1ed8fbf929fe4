/*
 * Wraps KeyModule.provide() in a Factory<Boolean>, so get() always returns a boxed true; create()
 * hands out a single shared factory.
 */
package com.torlenor.wardrobe.ui.statistics;

import dagger.internal.Factory;

public final class CategoryStatisticsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CategoryStatisticsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CategoryStatisticsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialized on the first create() call, and JVM class initialization
   * guarantees INSTANCE is constructed only once.
   */
  private static final class InstanceHolder {
    private static final CategoryStatisticsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CategoryStatisticsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

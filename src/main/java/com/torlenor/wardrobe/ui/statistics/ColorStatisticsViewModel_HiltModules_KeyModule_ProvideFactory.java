/*
 * Adapts KeyModule.provide() to Factory<Boolean>, so get() always returns true, boxed; create()
 * returns one shared instance.
 */
package com.torlenor.wardrobe.ui.statistics;

import dagger.internal.Factory;

public final class ColorStatisticsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ColorStatisticsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ColorStatisticsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is created on the first create() call, and JVM class initialization makes that happen
   * only once.
   */
  private static final class InstanceHolder {
    private static final ColorStatisticsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ColorStatisticsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

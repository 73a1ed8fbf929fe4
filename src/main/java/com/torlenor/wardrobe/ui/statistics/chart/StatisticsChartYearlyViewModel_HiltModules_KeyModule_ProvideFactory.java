/*
 * Dagger factory for the Boolean entry from KeyModule: get() and provide() both forward to
 * KeyModule.provide(), which returns true.
 */
package com.torlenor.wardrobe.ui.statistics.chart;

import dagger.internal.Factory;

public final class StatisticsChartYearlyViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static StatisticsChartYearlyViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return StatisticsChartYearlyViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Lazy holder: the single stateless factory is created the first time create() reads INSTANCE
   * and is reused for every later call.
   */
  private static final class InstanceHolder {
    private static final StatisticsChartYearlyViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StatisticsChartYearlyViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Registers StatisticsChartYearlyViewModel with Hilt's view model lookup through two Dagger
 * modules keyed by the same class. BindsModule adds the view model to a map of ViewModel bindings,
 * and KeyModule adds the value true to a map under that key, marking the class as present.
 */
package com.torlenor.wardrobe.ui.statistics.chart;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class StatisticsChartYearlyViewModel_HiltModules {
  /**
   * Private so the holder class is never instantiated; it only groups the two modules.
   */
  private StatisticsChartYearlyViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(StatisticsChartYearlyViewModel.class)
    public abstract ViewModel binds(StatisticsChartYearlyViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(StatisticsChartYearlyViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

/*
 * Registers PriceStatisticsViewModel with Dagger map multibindings. BindsModule adds the view
 * model to a ViewModel map and KeyModule adds true to a boolean map, both under one lazy class
 * key.
 */
package com.torlenor.wardrobe.ui.statistics;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PriceStatisticsViewModel_HiltModules {
  /**
   * The private constructor stops this holder class from being instantiated.
   */
  private PriceStatisticsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PriceStatisticsViewModel.class)
    public abstract ViewModel binds(PriceStatisticsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PriceStatisticsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

/*
 * Registers BrandStatisticsViewModel with Dagger map multibindings. BindsModule puts the view
 * model into a ViewModel map and KeyModule puts true into a boolean map, both under the same lazy
 * class key.
 */
package com.torlenor.wardrobe.ui.statistics;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BrandStatisticsViewModel_HiltModules {
  /**
   * The private constructor keeps this holder class from being instantiated.
   */
  private BrandStatisticsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(BrandStatisticsViewModel.class)
    public abstract ViewModel binds(BrandStatisticsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BrandStatisticsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

/*
 * Registers RangeStatisticsViewModel in two Dagger map multibindings keyed lazily by its class.
 * KeyModule maps that key to true, and BindsModule maps it to the injected view model typed as
 * ViewModel.
 */
package com.torlenor.wardrobe.ui.statistics;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RangeStatisticsViewModel_HiltModules {
  /**
   * The private constructor keeps the outer class a holder that only groups the two modules.
   */
  private RangeStatisticsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(RangeStatisticsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(RangeStatisticsViewModel.class)
    public abstract ViewModel binds(RangeStatisticsViewModel vm);
  }
}

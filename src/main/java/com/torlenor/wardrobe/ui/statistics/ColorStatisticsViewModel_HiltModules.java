/*
 * Registers ColorStatisticsViewModel with Dagger map multibindings. BindsModule places the view
 * model in a ViewModel map and KeyModule places true in a boolean map, both under one lazy class
 * key.
 */
package com.torlenor.wardrobe.ui.statistics;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ColorStatisticsViewModel_HiltModules {
  /**
   * The private constructor blocks instantiation of this holder class.
   */
  private ColorStatisticsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ColorStatisticsViewModel.class)
    public abstract ViewModel binds(ColorStatisticsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ColorStatisticsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

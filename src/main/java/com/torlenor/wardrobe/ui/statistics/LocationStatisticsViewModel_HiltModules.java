/*
 * Adds LocationStatisticsViewModel to Dagger map multibindings. BindsModule puts the view model
 * into a ViewModel map and KeyModule puts true into a boolean map, both under the same lazily
 * resolved class key.
 */
package com.torlenor.wardrobe.ui.statistics;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class LocationStatisticsViewModel_HiltModules {
  /**
   * The private constructor means this class only groups the nested modules and is never
   * instantiated.
   */
  private LocationStatisticsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(LocationStatisticsViewModel.class)
    public abstract ViewModel binds(LocationStatisticsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(LocationStatisticsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

/*
 * Adds CategoryStatisticsViewModel to Dagger map multibindings. BindsModule contributes the view
 * model to a ViewModel map and KeyModule contributes true to a boolean map, each keyed lazily by
 * the same class.
 */
package com.torlenor.wardrobe.ui.statistics;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CategoryStatisticsViewModel_HiltModules {
  /**
   * The private constructor prevents instances; the class only groups the two nested modules.
   */
  private CategoryStatisticsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(CategoryStatisticsViewModel.class)
    public abstract ViewModel binds(CategoryStatisticsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CategoryStatisticsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

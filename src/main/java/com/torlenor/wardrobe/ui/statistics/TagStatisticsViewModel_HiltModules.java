/*
 * Two Dagger modules register TagStatisticsViewModel in maps keyed by its class via @LazyClassKey:
 * KeyModule adds a true marker, and BindsModule adds the view model as a ViewModel.
 */
package com.torlenor.wardrobe.ui.statistics;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TagStatisticsViewModel_HiltModules {
  private TagStatisticsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TagStatisticsViewModel.class)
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
    @LazyClassKey(TagStatisticsViewModel.class)
    public abstract ViewModel binds(TagStatisticsViewModel vm);
  }
}

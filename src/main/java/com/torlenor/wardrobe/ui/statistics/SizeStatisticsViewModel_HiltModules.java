/*
 * Registers SizeStatisticsViewModel in two Dagger map multibindings under a lazily resolved class
 * key. KeyModule maps the key to true, and BindsModule maps the same key to the injected view
 * model as a ViewModel.
 */
package com.torlenor.wardrobe.ui.statistics;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SizeStatisticsViewModel_HiltModules {
  private SizeStatisticsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SizeStatisticsViewModel.class)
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
    @LazyClassKey(SizeStatisticsViewModel.class)
    public abstract ViewModel binds(SizeStatisticsViewModel vm);
  }
}

/*
 * Adds PurchaseDateStatisticsViewModel to two Dagger map multibindings under a lazily resolved
 * class key. KeyModule puts a true flag under that key, and BindsModule maps the same key to the
 * view model typed as ViewModel.
 */
package com.torlenor.wardrobe.ui.statistics;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PurchaseDateStatisticsViewModel_HiltModules {
  private PurchaseDateStatisticsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PurchaseDateStatisticsViewModel.class)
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
    @LazyClassKey(PurchaseDateStatisticsViewModel.class)
    public abstract ViewModel binds(PurchaseDateStatisticsViewModel vm);
  }
}

/*
 * Registers SizeStatisticsViewModel in two map multibindings keyed by its class. KeyModule adds a
 * flag and BindsModule exposes the injected view model as a plain ViewModel.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Binds type {@link SizeStatisticsViewModel} to a {@link androidx.lifecycle.ViewModel}.
 */
public final class SizeStatisticsViewModel_HiltModules {
  private SizeStatisticsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Always contributes true under this class key.
     */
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

    /**
     * No body; Dagger fulfils it by handing back the given instance typed as ViewModel.
     */
    @Binds
    @IntoMap
    @LazyClassKey(SizeStatisticsViewModel.class)
    public abstract ViewModel binds(SizeStatisticsViewModel vm);
  }
}

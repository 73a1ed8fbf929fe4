/*
 * Registers MatchOverviewViewModel in two Dagger multibinding maps, each keyed lazily by its
 * class. KeyModule adds a true marker under that key, and BindsModule maps the same key to the
 * view model typed as ViewModel. A lookup can therefore confirm by key that the class is
 * registered and then fetch the instance.
 */
package com.torlenor.wardrobe.ui.matchoverview;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MatchOverviewViewModel_HiltModules {
  private MatchOverviewViewModel_HiltModules() {
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MatchOverviewViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MatchOverviewViewModel.class)
    public abstract ViewModel binds(MatchOverviewViewModel vm);
  }
}

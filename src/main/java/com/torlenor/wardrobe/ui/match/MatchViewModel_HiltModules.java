/*
 * Registers MatchViewModel with Hilt's view-model maps through two modules that share the class
 * key MatchViewModel.class. KeyModule contributes a constant true entry, and BindsModule binds the
 * view model as a ViewModel.
 */
package com.torlenor.wardrobe.ui.match;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MatchViewModel_HiltModules {
  private MatchViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MatchViewModel.class)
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
    @LazyClassKey(MatchViewModel.class)
    public abstract ViewModel binds(MatchViewModel vm);
  }
}

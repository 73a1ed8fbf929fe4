/*
 * Registers MatchSelectionViewModel with Hilt's view-model maps. KeyModule adds an entry keyed by
 * the class, and BindsModule maps the same class key to the concrete view model typed as
 * ViewModel.
 */
package com.torlenor.wardrobe.ui.match;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MatchSelectionViewModel_HiltModules {
  private MatchSelectionViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MatchSelectionViewModel.class)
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
    @LazyClassKey(MatchSelectionViewModel.class)
    public abstract ViewModel binds(MatchSelectionViewModel vm);
  }
}

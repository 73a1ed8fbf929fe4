/*
 * Registers MatchContainerViewModel in two Dagger multibinding maps, each keyed lazily by its
 * class. KeyModule adds a true marker under that key, and BindsModule maps the same key to the
 * view model typed as ViewModel. A map lookup can therefore check by key whether the class is
 * registered and then obtain the instance.
 */
package com.torlenor.wardrobe.ui.matchcontainer;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MatchContainerViewModel_HiltModules {
  private MatchContainerViewModel_HiltModules() {
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MatchContainerViewModel.class)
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
    @LazyClassKey(MatchContainerViewModel.class)
    public abstract ViewModel binds(MatchContainerViewModel vm);
  }
}

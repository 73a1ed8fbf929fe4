/*
 * Registers WardrobeSearchViewModel in Hilt's view model maps. BindsModule adds the instance
 * binding keyed by the class, and KeyModule adds a true entry under the same key, which lists the
 * class as available.
 */
package com.torlenor.wardrobe.ui.wardrobesearch;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WardrobeSearchViewModel_HiltModules {
  private WardrobeSearchViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(WardrobeSearchViewModel.class)
    public abstract ViewModel binds(WardrobeSearchViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(WardrobeSearchViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

/*
 * Pairs two Dagger modules for RandomMatchesViewModel, both keyed by its class. BindsModule places
 * the view model in a ViewModel map. KeyModule places true under the same key in a Boolean map.
 * The outer class is non-instantiable and only holds these two.
 */
package com.torlenor.wardrobe.ui.randommatch;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RandomMatchesViewModel_HiltModules {
  private RandomMatchesViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(RandomMatchesViewModel.class)
    public abstract ViewModel binds(RandomMatchesViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(RandomMatchesViewModel.class)
    public static boolean provide() {
      // A fixed true; the entry records the key in the map.
      return true;
    }
  }
}

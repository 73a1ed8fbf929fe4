/*
 * Groups two Dagger modules that register ProfileViewModel under its class key in map
 * multibindings. BindsModule maps the key to the view model itself as a ViewModel. KeyModule maps
 * the same key to true. The outer class only serves as a holder and cannot be instantiated.
 */
package com.torlenor.wardrobe.ui.profile;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ProfileViewModel_HiltModules {
  private ProfileViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ProfileViewModel.class)
    public abstract ViewModel binds(ProfileViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ProfileViewModel.class)
    public static boolean provide() {
      // The value is constant; the entry exists so the class key appears in the map.
      return true;
    }
  }
}

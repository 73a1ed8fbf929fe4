/*
 * Registers InspirationCollectionManagementViewModel in two multibound maps, both keyed by its
 * class through @LazyClassKey. BindsModule maps the key to the view model itself, typed as
 * ViewModel. KeyModule maps the same key to true. Private constructors keep the outer class and
 * both modules from being created elsewhere.
 */
package com.torlenor.wardrobe.ui.inspiration;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class InspirationCollectionManagementViewModel_HiltModules {
  private InspirationCollectionManagementViewModel_HiltModules() {
  }

  @Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(InspirationCollectionManagementViewModel.class)
    public abstract ViewModel binds(InspirationCollectionManagementViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(InspirationCollectionManagementViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

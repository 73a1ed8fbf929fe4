/*
 * Registers WardrobeManagementViewModel with Hilt. BindsModule puts it into the ViewModel map
 * under its class key, and KeyModule puts true into the boolean map under that same key.
 */
package com.torlenor.wardrobe.ui.wardrobemanagement;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WardrobeManagementViewModel_HiltModules {
  private WardrobeManagementViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds the view model to the ViewModel type; Dagger supplies the instance from its binding
     * for WardrobeManagementViewModel.
     */
    @Binds
    @IntoMap
    @LazyClassKey(WardrobeManagementViewModel.class)
    public abstract ViewModel binds(WardrobeManagementViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(WardrobeManagementViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

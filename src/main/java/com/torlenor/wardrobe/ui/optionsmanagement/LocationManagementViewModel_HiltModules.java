/*
 * Registers LocationManagementViewModel in two map multibindings keyed by its class. KeyModule
 * adds a flag under that key, and BindsModule exposes the injected view model as a plain
 * ViewModel.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Binds type {@link LocationManagementViewModel} to a {@link androidx.lifecycle.ViewModel}.
 */
public final class LocationManagementViewModel_HiltModules {
  private LocationManagementViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is fixed at true for this class key.
     */
    @Provides
    @IntoMap
    @LazyClassKey(LocationManagementViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Has no body; Dagger fulfils it by returning the given instance typed as ViewModel.
     */
    @Binds
    @IntoMap
    @LazyClassKey(LocationManagementViewModel.class)
    public abstract ViewModel binds(LocationManagementViewModel vm);
  }
}

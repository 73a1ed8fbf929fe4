/*
 * Registers SizeTypeManagementViewModel in two map multibindings keyed by its class. KeyModule
 * contributes a flag and BindsModule contributes the injected view model as a ViewModel.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Binds type {@link SizeTypeManagementViewModel} to a {@link androidx.lifecycle.ViewModel}.
 */
public final class SizeTypeManagementViewModel_HiltModules {
  private SizeTypeManagementViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The flag is fixed at true for this key.
     */
    @Provides
    @IntoMap
    @LazyClassKey(SizeTypeManagementViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Has no body; Dagger implements it by returning the supplied instance typed as ViewModel.
     */
    @Binds
    @IntoMap
    @LazyClassKey(SizeTypeManagementViewModel.class)
    public abstract ViewModel binds(SizeTypeManagementViewModel vm);
  }
}

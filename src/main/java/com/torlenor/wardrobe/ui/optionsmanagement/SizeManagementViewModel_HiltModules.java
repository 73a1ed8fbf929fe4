/*
 * Registers SizeManagementViewModel in two map multibindings keyed by its class. KeyModule
 * supplies a flag and BindsModule supplies the injected view model as a ViewModel.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Binds type {@link SizeManagementViewModel} to a {@link androidx.lifecycle.ViewModel}.
 */
public final class SizeManagementViewModel_HiltModules {
  private SizeManagementViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Returns the constant true for this key.
     */
    @Provides
    @IntoMap
    @LazyClassKey(SizeManagementViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Bodyless; Dagger implements it by returning the given view model typed as ViewModel.
     */
    @Binds
    @IntoMap
    @LazyClassKey(SizeManagementViewModel.class)
    public abstract ViewModel binds(SizeManagementViewModel vm);
  }
}

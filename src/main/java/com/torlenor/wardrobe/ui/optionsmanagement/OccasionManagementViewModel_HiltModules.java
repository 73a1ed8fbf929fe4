/*
 * Registers OccasionManagementViewModel in two map multibindings keyed by its class. KeyModule
 * contributes a flag and BindsModule contributes the view model typed as ViewModel.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Binds type {@link OccasionManagementViewModel} to a {@link androidx.lifecycle.ViewModel}.
 */
public final class OccasionManagementViewModel_HiltModules {
  private OccasionManagementViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Always returns true for this class key.
     */
    @Provides
    @IntoMap
    @LazyClassKey(OccasionManagementViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Abstract with no body; Dagger implements it by returning the given instance as a ViewModel.
     */
    @Binds
    @IntoMap
    @LazyClassKey(OccasionManagementViewModel.class)
    public abstract ViewModel binds(OccasionManagementViewModel vm);
  }
}

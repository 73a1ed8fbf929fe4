/*
 * Registers OptionEditViewModel in two map multibindings keyed by its class. KeyModule adds a flag
 * and BindsModule adds the view model as a ViewModel.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Binds type {@link OptionEditViewModel} to a {@link androidx.lifecycle.ViewModel}.
 */
public final class OptionEditViewModel_HiltModules {
  private OptionEditViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The flag is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(OptionEditViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * No body; Dagger fulfils it by passing the injected instance through as a ViewModel.
     */
    @Binds
    @IntoMap
    @LazyClassKey(OptionEditViewModel.class)
    public abstract ViewModel binds(OptionEditViewModel vm);
  }
}

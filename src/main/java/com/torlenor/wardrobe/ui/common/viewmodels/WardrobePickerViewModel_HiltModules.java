/*
 * Registers WardrobePickerViewModel in Dagger map multibindings under a lazy class key.
 * BindsModule maps that key to the view model. KeyModule maps the same key to a constant true.
 */
package com.torlenor.wardrobe.ui.common.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WardrobePickerViewModel_HiltModules {
  private WardrobePickerViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(WardrobePickerViewModel.class)
    public abstract ViewModel binds(WardrobePickerViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(WardrobePickerViewModel.class)
    public static boolean provide() {
      // Always true, so the entry only marks that the key exists.
      return true;
    }
  }
}

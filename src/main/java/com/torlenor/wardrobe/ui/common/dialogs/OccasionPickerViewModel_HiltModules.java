/*
 * Registers OccasionPickerViewModel in Dagger map multibindings keyed lazily by its class.
 * BindsModule maps that key to the view model itself. KeyModule maps the same key to true.
 */
package com.torlenor.wardrobe.ui.common.dialogs;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class OccasionPickerViewModel_HiltModules {
  private OccasionPickerViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(OccasionPickerViewModel.class)
    public abstract ViewModel binds(OccasionPickerViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(OccasionPickerViewModel.class)
    public static boolean provide() {
      // Always true, so this entry records only that the key is present.
      return true;
    }
  }
}

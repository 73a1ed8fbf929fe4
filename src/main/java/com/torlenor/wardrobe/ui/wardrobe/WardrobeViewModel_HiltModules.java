/*
 * Registers WardrobeViewModel with Hilt's view model maps. BindsModule adds it as a ViewModel
 * under its class key, and KeyModule adds true under the same key.
 */
package com.torlenor.wardrobe.ui.wardrobe;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WardrobeViewModel_HiltModules {
  /**
   * The private constructor keeps this class as a container for the two modules only.
   */
  private WardrobeViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(WardrobeViewModel.class)
    public abstract ViewModel binds(WardrobeViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(WardrobeViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

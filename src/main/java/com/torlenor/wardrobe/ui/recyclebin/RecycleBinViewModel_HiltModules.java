/*
 * Holds two Dagger modules that both key RecycleBinViewModel by its class. BindsModule puts the
 * view model into a map of ViewModel bindings. KeyModule puts a constant true into a map of flags
 * under the same class key.
 */
package com.torlenor.wardrobe.ui.recyclebin;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RecycleBinViewModel_HiltModules {
  /**
   * The private constructor stops this holder class from being instantiated.
   */
  private RecycleBinViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(RecycleBinViewModel.class)
    public abstract ViewModel binds(RecycleBinViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(RecycleBinViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

/*
 * Holds two modules that register ItemDetailViewModel in maps keyed by class. KeyModule maps the
 * class to a boolean, and BindsModule maps the same class key to the view model bound as a
 * ViewModel.
 */
package com.torlenor.wardrobe.ui.itemdetail;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ItemDetailViewModel_HiltModules {
  private ItemDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ItemDetailViewModel.class)
    public static boolean provide() {
      // Always returns true, so the entry for this key always holds the same value.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ItemDetailViewModel.class)
    public abstract ViewModel binds(ItemDetailViewModel vm);
  }
}

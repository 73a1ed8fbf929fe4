/*
 * Registers ItemSelectionViewModelSimple with Hilt's view-model multibindings. BindsModule maps
 * the class key to the view-model binding, and KeyModule puts a true entry under that same key
 * into a separate Boolean map.
 */
package com.torlenor.wardrobe.ui.itemselection;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ItemSelectionViewModelSimple_HiltModules {
  private ItemSelectionViewModelSimple_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ItemSelectionViewModelSimple.class)
    public abstract ViewModel binds(ItemSelectionViewModelSimple vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ItemSelectionViewModelSimple.class)
    public static boolean provide() {
      return true;
    }
  }
}

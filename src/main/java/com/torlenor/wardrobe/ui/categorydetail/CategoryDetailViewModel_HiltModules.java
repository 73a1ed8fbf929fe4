/*
 * Registers CategoryDetailViewModel in Hilt's ViewModel maps. BindsModule binds the class itself
 * as a ViewModel entry under its class key. KeyModule adds a constant true under that same key, so
 * the two entries must keep matching keys to pair up.
 */
package com.torlenor.wardrobe.ui.categorydetail;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CategoryDetailViewModel_HiltModules {
  private CategoryDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(CategoryDetailViewModel.class)
    public abstract ViewModel binds(CategoryDetailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CategoryDetailViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

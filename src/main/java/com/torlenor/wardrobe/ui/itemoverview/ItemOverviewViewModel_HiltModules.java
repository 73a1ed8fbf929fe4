/*
 * Registers ItemOverviewViewModel with Hilt's view-model multibindings. BindsModule maps the class
 * key to the view-model binding, and KeyModule puts a true entry under the same key into a
 * separate Boolean map.
 */
package com.torlenor.wardrobe.ui.itemoverview;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ItemOverviewViewModel_HiltModules {
  private ItemOverviewViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ItemOverviewViewModel.class)
    public abstract ViewModel binds(ItemOverviewViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ItemOverviewViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

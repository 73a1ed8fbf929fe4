/*
 * Registers ItemContainerViewModel with Dagger through two contributions keyed by the
 * ItemContainerViewModel class: KeyModule supplies a constant true, and BindsModule supplies the
 * view model as a ViewModel.
 */
package com.torlenor.wardrobe.ui.itemcontainer;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ItemContainerViewModel_HiltModules {
  private ItemContainerViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ItemContainerViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ItemContainerViewModel.class)
    public abstract ViewModel binds(ItemContainerViewModel vm);
  }
}

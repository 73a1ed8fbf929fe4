/*
 * Registers ItemSelectionViewModel with Dagger through two map contributions keyed by its class.
 * KeyModule puts a true flag into a map keyed by that class. BindsModule puts the injected
 * instance, typed as ViewModel, into a map with the same key.
 */
package com.torlenor.wardrobe.ui.itemselection;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ItemSelectionViewModel_HiltModules {
  // Private so the class cannot be instantiated; it only groups the nested modules.
  private ItemSelectionViewModel_HiltModules() {
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ItemSelectionViewModel.class)
    public static boolean provide() {
      // The value is a constant, so this entry only records that the class key is present.
      return true;
    }
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ItemSelectionViewModel.class)
    public abstract ViewModel binds(ItemSelectionViewModel vm);
  }
}

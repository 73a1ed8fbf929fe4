/*
 * Implements a Dagger Factory for KeyModule's boolean map entry. create always returns one shared
 * instance, and get delegates to provide, which delegates to KeyModule.provide.
 */
package com.torlenor.wardrobe.ui.itemselection;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ItemSelectionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // provide returns a primitive boolean, which is autoboxed to Boolean here.
    return provide();
  }

  public static ItemSelectionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ItemSelectionViewModel_HiltModules.KeyModule.provide();
  }

  // The nested holder class is initialized only on the first call to create, so the singleton is
  // built lazily and exactly once under Java class-initialization rules.
  private static final class InstanceHolder {
    private static final ItemSelectionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ItemSelectionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

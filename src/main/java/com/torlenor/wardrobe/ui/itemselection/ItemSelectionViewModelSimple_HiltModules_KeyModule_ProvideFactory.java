/*
 * Exposes KeyModule.provide as a Dagger Factory of Boolean. Both get and provide forward to it,
 * and create always returns one shared instance.
 */
package com.torlenor.wardrobe.ui.itemselection;

import dagger.internal.Factory;

public final class ItemSelectionViewModelSimple_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ItemSelectionViewModelSimple_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ItemSelectionViewModelSimple_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * JVM class initialization builds this instance once, on the first call to create.
     */
    private static final ItemSelectionViewModelSimple_HiltModules_KeyModule_ProvideFactory INSTANCE = new ItemSelectionViewModelSimple_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Supplies the KeyModule's boolean as a Factory through one shared instance that is created
 * lazily.
 */
package com.torlenor.wardrobe.ui.itemdetail;

import dagger.internal.Factory;

public final class ItemDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ItemDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // InstanceHolder is initialized the first time it is used, so the single factory is built
    // once, and class initialization makes this thread-safe.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ItemDetailViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final ItemDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ItemDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

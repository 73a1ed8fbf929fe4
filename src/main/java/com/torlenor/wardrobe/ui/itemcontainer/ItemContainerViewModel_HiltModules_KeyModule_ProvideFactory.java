/*
 * Exposes the constant true from ItemContainerViewModel_HiltModules.KeyModule as a
 * Factory<Boolean>, and create() returns one shared instance.
 */
package com.torlenor.wardrobe.ui.itemcontainer;

import dagger.internal.Factory;

public final class ItemContainerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ItemContainerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ItemContainerViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The instance is created only when create() first runs, and the JVM initializes this class
   * once, so all callers get the same object.
   */
  private static final class InstanceHolder {
    private static final ItemContainerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ItemContainerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

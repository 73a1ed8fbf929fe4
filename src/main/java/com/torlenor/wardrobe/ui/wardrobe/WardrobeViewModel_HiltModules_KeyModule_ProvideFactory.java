/*
 * Supplies KeyModule's boolean map entry through one shared factory instance.
 */
package com.torlenor.wardrobe.ui.wardrobe;

import dagger.internal.Factory;

public final class WardrobeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive true from provide into a Boolean.
    return provide();
  }

  public static WardrobeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WardrobeViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialized on the first create call, which builds the singleton lazily
   * without locking.
   */
  private static final class InstanceHolder {
    private static final WardrobeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WardrobeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

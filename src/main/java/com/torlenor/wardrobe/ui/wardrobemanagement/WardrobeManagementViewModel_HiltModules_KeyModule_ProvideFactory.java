/*
 * Hands out KeyModule's constant true through one shared factory, which a holder class creates
 * lazily.
 */
package com.torlenor.wardrobe.ui.wardrobemanagement;

import dagger.internal.Factory;

public final class WardrobeManagementViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive result into a Boolean to satisfy the Factory interface.
    return provide();
  }

  public static WardrobeManagementViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WardrobeManagementViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * JVM class initialization runs once, on the first create call, so INSTANCE is built once
   * without explicit locking.
   */
  private static final class InstanceHolder {
    private static final WardrobeManagementViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WardrobeManagementViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

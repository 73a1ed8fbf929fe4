/*
 * Serves KeyModule's flag for SizeTypeManagementViewModel as a Factory<Boolean> by delegating to
 * the module's static provide.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

import dagger.internal.Factory;

public final class SizeTypeManagementViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SizeTypeManagementViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SizeTypeManagementViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Holder idiom: this instance is built once, lazily, when create() first touches the holder
     * class.
     */
    private static final SizeTypeManagementViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SizeTypeManagementViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

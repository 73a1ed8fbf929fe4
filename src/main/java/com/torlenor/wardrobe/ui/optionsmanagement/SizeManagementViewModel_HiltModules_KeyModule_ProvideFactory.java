/*
 * Exposes KeyModule's flag for SizeManagementViewModel as a Factory<Boolean> by delegating to the
 * module's static provide.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

import dagger.internal.Factory;

public final class SizeManagementViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SizeManagementViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SizeManagementViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The holder class defers creating this single instance until create() is first called.
     */
    private static final SizeManagementViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SizeManagementViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

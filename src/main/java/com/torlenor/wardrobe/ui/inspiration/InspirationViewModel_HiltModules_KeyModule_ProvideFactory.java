/*
 * Wraps the constant true from InspirationViewModel_HiltModules.KeyModule in a Factory<Boolean>
 * that Dagger can call, and create() hands out one shared instance.
 */
package com.torlenor.wardrobe.ui.inspiration;

import dagger.internal.Factory;

public final class InspirationViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive result to Boolean so that it fits Factory<Boolean>.
    return provide();
  }

  public static InspirationViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return InspirationViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final InspirationViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new InspirationViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

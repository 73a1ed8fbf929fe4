/*
 * Exposes KeyModule's constant true value as a Dagger Factory, and create always returns one
 * shared instance held in a nested class.
 */
package com.torlenor.wardrobe.ui.common.dialogs;

import dagger.internal.Factory;

public final class OccasionPickerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static OccasionPickerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return OccasionPickerViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initialises this holder only when create first touches it, so the single instance is
   * built once, on first use, without explicit locking.
   */
  private static final class InstanceHolder {
    private static final OccasionPickerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new OccasionPickerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

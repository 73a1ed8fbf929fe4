/*
 * Turns KeyModule's constant true into a Dagger Factory, and create always returns one shared
 * instance built lazily.
 */
package com.torlenor.wardrobe.ui.common.viewmodels;

import dagger.internal.Factory;

public final class WardrobePickerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WardrobePickerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WardrobePickerViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initialises this holder only on first access from create, so INSTANCE is built once,
   * when first needed, without explicit locking.
   */
  private static final class InstanceHolder {
    private static final WardrobePickerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WardrobePickerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

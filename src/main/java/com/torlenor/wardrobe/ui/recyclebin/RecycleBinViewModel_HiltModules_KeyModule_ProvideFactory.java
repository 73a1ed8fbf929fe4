/*
 * Exposes KeyModule's constant true flag as a Dagger Factory of Boolean by delegating to
 * RecycleBinViewModel_HiltModules.KeyModule.provide. The factory holds no state, so create hands
 * out one shared instance.
 */
package com.torlenor.wardrobe.ui.recyclebin;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class RecycleBinViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static RecycleBinViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return RecycleBinViewModel_HiltModules.KeyModule.provide();
  }

  // The JVM loads this holder only when create first touches it. That makes creating the single
  // instance lazy and thread-safe under class initialization rules.
  private static final class InstanceHolder {
    private static final RecycleBinViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RecycleBinViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

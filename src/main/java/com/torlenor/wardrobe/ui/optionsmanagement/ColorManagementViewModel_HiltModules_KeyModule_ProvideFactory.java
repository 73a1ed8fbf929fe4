/*
 * Serves the KeyModule boolean for ColorManagementViewModel through the Dagger Factory interface,
 * using one shared instance because the factory has no state.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class ColorManagementViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ColorManagementViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ColorManagementViewModel_HiltModules.KeyModule.provide();
  }

  // Created on the first create() call. JVM class initialization ensures exactly one instance,
  // even when several threads call create().
  private static final class InstanceHolder {
    private static final ColorManagementViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ColorManagementViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

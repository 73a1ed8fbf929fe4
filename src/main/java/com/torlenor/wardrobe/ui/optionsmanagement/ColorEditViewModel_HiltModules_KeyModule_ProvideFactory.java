/*
 * Wraps the KeyModule boolean for ColorEditViewModel in a Dagger Factory and serves one shared
 * instance of it.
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
public final class ColorEditViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ColorEditViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ColorEditViewModel_HiltModules.KeyModule.provide();
  }

  // The instance is made on the first create() call. JVM class initialization keeps it unique
  // across threads.
  private static final class InstanceHolder {
    private static final ColorEditViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ColorEditViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

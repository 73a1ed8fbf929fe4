/*
 * Provides the KeyModule boolean for CategoryManagementViewModel as a Dagger Factory. A single
 * instance is shared, since the factory keeps no state.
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
public final class CategoryManagementViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CategoryManagementViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CategoryManagementViewModel_HiltModules.KeyModule.provide();
  }

  // Lazily holds the one instance. JVM class initialization creates it once, on the first call to
  // create().
  private static final class InstanceHolder {
    private static final CategoryManagementViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CategoryManagementViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Serves KeyModule's flag for LocationManagementViewModel as a Factory<Boolean> by delegating to
 * the module's static provide.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

import dagger.internal.Factory;

public final class LocationManagementViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LocationManagementViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LocationManagementViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Holder idiom: JVM class initialization creates this stateless instance once, on the first
     * create() call.
     */
    private static final LocationManagementViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LocationManagementViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

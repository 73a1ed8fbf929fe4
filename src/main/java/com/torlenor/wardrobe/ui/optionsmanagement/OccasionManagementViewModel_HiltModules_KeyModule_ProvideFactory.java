/*
 * Serves KeyModule's flag for OccasionManagementViewModel as a Factory<Boolean> by forwarding to
 * the module's static provide.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

import dagger.internal.Factory;

public final class OccasionManagementViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static OccasionManagementViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return OccasionManagementViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * JVM class initialization builds this single stateless instance lazily, on the first create()
     * call.
     */
    private static final OccasionManagementViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new OccasionManagementViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

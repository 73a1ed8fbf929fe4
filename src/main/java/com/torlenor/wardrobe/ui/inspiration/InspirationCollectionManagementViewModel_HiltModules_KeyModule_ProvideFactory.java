/*
 * Wraps KeyModule.provide as a Factory<Boolean>, so every get() returns true boxed. The factory
 * holds no state, so create always returns one shared instance. That instance is built when
 * InstanceHolder is first touched, which is the lazy initialisation the JVM gives a nested class.
 */
package com.torlenor.wardrobe.ui.inspiration;

import dagger.internal.Factory;

public final class InspirationCollectionManagementViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static InspirationCollectionManagementViewModel_HiltModules_KeyModule_ProvideFactory create(
      ) {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return InspirationCollectionManagementViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final InspirationCollectionManagementViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new InspirationCollectionManagementViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Supplies the constant true from InspirationOverviewViewModel_HiltModules.KeyModule to Dagger as
 * a Factory<Boolean>, through one shared instance.
 */
package com.torlenor.wardrobe.ui.inspiration;

import dagger.internal.Factory;

public final class InspirationOverviewViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static InspirationOverviewViewModel_HiltModules_KeyModule_ProvideFactory create(
      ) {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return InspirationOverviewViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The static field is initialized only when create() first reads it, and the JVM does that once,
   * so every caller shares one factory.
   */
  private static final class InstanceHolder {
    private static final InspirationOverviewViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new InspirationOverviewViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

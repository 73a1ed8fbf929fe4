/*
 * Exposes KeyModule's flag for SizeStatisticsViewModel as a Factory<Boolean> by forwarding to the
 * module's static provide.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

import dagger.internal.Factory;

public final class SizeStatisticsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SizeStatisticsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SizeStatisticsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * JVM class initialization creates this one stateless instance on the first create() call.
     */
    private static final SizeStatisticsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SizeStatisticsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

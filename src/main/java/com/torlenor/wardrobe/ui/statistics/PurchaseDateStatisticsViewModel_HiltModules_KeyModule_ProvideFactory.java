/*
 * Exposes KeyModule.provide() as a Dagger Factory<Boolean> whose get() returns the boxed true
 * flag. create() returns one shared instance kept in a nested holder class, which the JVM
 * initializes on its first use.
 */
package com.torlenor.wardrobe.ui.statistics;

import dagger.internal.Factory;

public final class PurchaseDateStatisticsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PurchaseDateStatisticsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PurchaseDateStatisticsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final PurchaseDateStatisticsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PurchaseDateStatisticsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Supplies the Boolean marker from KeyModule.provide() as a Dagger Factory, and create() returns
 * one shared stateless instance held in InstanceHolder.
 */
package com.torlenor.wardrobe.ui.statistics;

import dagger.internal.Factory;

public final class StatisticsResultViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static StatisticsResultViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return StatisticsResultViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Loaded on the first create() call, so the instance is built lazily with class-initialization
   * thread safety.
   */
  private static final class InstanceHolder {
    private static final StatisticsResultViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StatisticsResultViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Supplies the Boolean marker from KeyModule.provide() as a Dagger Factory, and create() returns
 * one shared stateless instance held in InstanceHolder.
 */
package com.torlenor.wardrobe.ui.statistics;

import dagger.internal.Factory;

public final class SubCategoryStatisticsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SubCategoryStatisticsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SubCategoryStatisticsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Loaded on the first create() call, so the shared instance is built lazily with
   * class-initialization thread safety.
   */
  private static final class InstanceHolder {
    private static final SubCategoryStatisticsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SubCategoryStatisticsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Supplies the Boolean flag that KeyModule contributes for SubCategoryStatisticsViewModel by
 * delegating to KeyModule.provide(), which always returns true.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

import dagger.internal.Factory;

public final class SubCategoryStatisticsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * Returns one shared instance, created when InstanceHolder is first loaded; the factory holds no
   * state.
   */
  public static SubCategoryStatisticsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SubCategoryStatisticsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final SubCategoryStatisticsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SubCategoryStatisticsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

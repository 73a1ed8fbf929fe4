/*
 * Supplies the Boolean flag that KeyModule contributes for SubCategoryManagementViewModel by
 * delegating to KeyModule.provide(), which always returns true.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

import dagger.internal.Factory;

public final class SubCategoryManagementViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * Returns one shared instance, created when InstanceHolder is first loaded; the factory holds no
   * state.
   */
  public static SubCategoryManagementViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SubCategoryManagementViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final SubCategoryManagementViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SubCategoryManagementViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

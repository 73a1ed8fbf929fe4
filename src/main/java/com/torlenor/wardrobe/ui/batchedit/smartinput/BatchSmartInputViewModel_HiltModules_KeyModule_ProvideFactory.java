/*
 * Supplies the Boolean true that BatchSmartInputViewModel_HiltModules.KeyModule provides, through
 * one shared factory object.
 */
package com.torlenor.wardrobe.ui.batchedit.smartinput;

import dagger.internal.Factory;

public final class BatchSmartInputViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BatchSmartInputViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // InstanceHolder is initialized on the first call to create(), so the single factory is built
    // lazily and exactly once, by Java class initialization.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BatchSmartInputViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final BatchSmartInputViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BatchSmartInputViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Wraps KeyModule's flag for OptionEditViewModel as a Factory<Boolean> that forwards to the
 * module's static provide.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

import dagger.internal.Factory;

public final class OptionEditViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static OptionEditViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return OptionEditViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Created once, lazily, when create() first loads the holder class.
     */
    private static final OptionEditViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new OptionEditViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

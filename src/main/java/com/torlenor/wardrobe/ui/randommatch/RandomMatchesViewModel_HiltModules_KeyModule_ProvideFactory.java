/*
 * Wraps the matches view model's KeyModule Boolean in a Dagger Factory, reusing one instance
 * across create calls.
 */
package com.torlenor.wardrobe.ui.randommatch;

import dagger.internal.Factory;

public final class RandomMatchesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static RandomMatchesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    // Delegates to the module, so this always returns the module's constant.
    return RandomMatchesViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Created on first access to this holder, which happens on the first create call; the class
   * initialisation guarantees a single instance.
   */
  private static final class InstanceHolder {
    private static final RandomMatchesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RandomMatchesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

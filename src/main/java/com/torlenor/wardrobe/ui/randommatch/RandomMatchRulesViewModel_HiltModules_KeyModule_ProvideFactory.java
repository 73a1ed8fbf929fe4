/*
 * Exposes the rules view model's KeyModule Boolean as a Dagger Factory, shared through a single
 * lazily created instance.
 */
package com.torlenor.wardrobe.ui.randommatch;

import dagger.internal.Factory;

public final class RandomMatchRulesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static RandomMatchRulesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    // Forwards to the module method, so get and provide always return the same value.
    return RandomMatchRulesViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The nested class is initialised only on the first call to create, so the shared instance is
   * built lazily and exactly once.
   */
  private static final class InstanceHolder {
    private static final RandomMatchRulesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RandomMatchRulesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
